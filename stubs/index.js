// Local stand-in backend for the app: parse-server on PostgreSQL, with the options the old Parse Android SDK needs.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
const path = require('path');
const { ParseServer } = require('parse-server');

ParseServer.startApp({
  appId: 'pokerfriends',
  clientKey: 'pokerfriends-client',
  masterKey: 'pokerfriends-master',
  databaseURI: 'postgres://parse:parse@127.0.0.1:5432/parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  serverURL: 'http://127.0.0.1:1337/parse',
  mountPath: '/parse',
  host: '127.0.0.1',
  port: 1337,
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  expireInactiveSessions: false,
  logsFolder: null,
});
