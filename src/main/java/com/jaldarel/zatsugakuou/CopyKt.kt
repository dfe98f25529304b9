/*
 * Supplies the app's fixed Japanese display text. copyFor builds a Copy from positional string
 * arguments, and interestName maps each Interest value to its label.
 */
@file:JvmName("CopyKt")

package com.jaldarel.zatsugakuou

/**
 * The arguments are positional, so their order must match Copy's parameter order; inserting or
 * moving one string shifts every label after it.
 */
fun copyFor()=Copy("雑学王","雑談力を、伸ばし続ける。","始める","ホーム","復習","設定","現在のレベル","シェア","クイズ","終了","次の問題","正解！","残念…","復習する問題はありません","間違えた問題がここに表示されます。","問題の難易度","サウンド","効果音","興味のある分野","日本の話題を優先する","日本の話題を約70％、世界の雑学を約30％の割合で出題します。","通知","アプリについて","プライバシーポリシー","お問い合わせ","学習データをリセット","回答数、レベル、復習リスト、回答済み問題を削除しますか？","キャンセル","サーバーから問題を読み込めませんでした。通信状態を確認して再試行してください。","再試行","興味のある分野は？","1つ以上選んでください。興味に合わせて出題します。","すべて選ぶ","次へ","保存","氏名、メールアドレス、位置情報は収集しません。学習履歴は端末内に保存し、サービス改善のため問題IDと選択回答のみ匿名送信します。","運営会社：サンプルワークス","公式サイトを見る","ランダム","初級","中級","上級","今すぐアップデート","あとで")

/**
 * The when expression has no else branch, so adding an Interest value stops compilation until a
 * label is added here.
 */
fun interestName(interest:Interest)=when(interest){Interest.FOOD->"食べ物";Interest.SCIENCE->"科学";Interest.NATURE->"動物・自然";Interest.HISTORY->"歴史・文化";Interest.TRAVEL->"旅行・地理";Interest.TECHNOLOGY->"テクノロジー";Interest.ENTERTAINMENT->"エンタメ";Interest.LANGUAGE->"ことば・社会"}
