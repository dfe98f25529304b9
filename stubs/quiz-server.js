// Stand-in for the quiz server download.triviaapp.example (stubs/hosts points it here): HTTPS on
// 127.0.0.1:443 with a key made by keytool. Questions filtered from questions.json, attempts kept
// and listed, the notice of app-update.json; a PUT on /api/questions or /api/app-update replaces it.
const fs = require('fs'), https = require('https'), { execFileSync } = require('child_process');
const key = `${__dirname}/../target/tls.p12`;
if (!fs.existsSync(key)) {
  fs.mkdirSync(`${__dirname}/../target`, { recursive: true });
  execFileSync('keytool', ('-genkeypair -keyalg RSA -dname CN=stub -ext SAN=dns:download.triviaapp.example -validity 3650 ' +
    '-storetype PKCS12 -storepass changeit -keystore').split(' ').concat(key));
}
const read = (name) => JSON.parse(fs.readFileSync(`${__dirname}/${name}`, 'utf8'));
const data = { questions: read('questions.json'), 'app-update': read('app-update.json') };
const attempts = [];

https.createServer({ pfx: fs.readFileSync(key), passphrase: 'changeit' }, (req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const send = (status, value) => {
      res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
      res.end(JSON.stringify(value));
    };
    const name = new URL(req.url, 'https://localhost').pathname.replace('/api/', '');
    if (req.method === 'PUT' && name in data) {
      data[name] = JSON.parse(body);
      send(200, {});
    } else if (req.method === 'POST' && name === 'questions') {
      const { interests, difficulty, excludedIds } = JSON.parse(body);
      send(200, { questions: data.questions.filter((q) => interests.includes(q.interest) &&
        (difficulty === 'ランダム' || q.difficulty === difficulty) && !excludedIds.includes(q.id)) });
    } else if (req.method === 'POST' && name === 'attempts') {
      attempts.push(JSON.parse(body));
      send(200, {});
    } else if (req.method === 'GET' && name === 'attempts') {
      send(200, { attempts });
    } else if (req.method === 'GET' && name === 'app-update') {
      send(200, data['app-update']);
    } else {
      send(404, {});
    }
  });
}).listen(443, '127.0.0.1', () => console.log('quiz server stand-in on https://download.triviaapp.example'));
