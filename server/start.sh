#!/usr/bin/env bash
# Starts the app's Parse Server on 127.0.0.1:1337/parse over Debian's PostgreSQL (role and database
# made when missing), waits until it is healthy and, when class Quotes is empty, seeds it from
# quotes.json. Needs `npm ci` in this folder first. Stop it with stop.sh.
set -euo pipefail
cd "$(dirname "$0")"

APP_ID=YOUR_PARSE_APPLICATION_ID
CLIENT_KEY=YOUR_PARSE_CLIENT_KEY
MASTER_KEY=bdq-local-master-key
DB_USER=bdq
DB_PASS=bdq-local
DB_NAME=bdq
SERVER_URL=http://127.0.0.1:1337/parse

pg_ctlcluster $(pg_lsclusters -h | head -n 1 | cut -d " " -f 1,2) start 2>/dev/null || true
for _ in $(seq 1 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done
pg_isready -h 127.0.0.1
psql_admin() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -tAc "$1"; }
if [ -z "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" ]; then
  psql_admin "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'"
fi
if [ -z "$(psql_admin "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" ]; then
  runuser -u postgres -- createdb -O "$DB_USER" "$DB_NAME"
fi

if ! curl -fs "$SERVER_URL/health" >/dev/null; then
  nohup node_modules/.bin/parse-server --appId "$APP_ID" --clientKey "$CLIENT_KEY" \
    --masterKey "$MASTER_KEY" --masterKeyIps 127.0.0.1,::1 \
    --databaseURI "postgres://$DB_USER:$DB_PASS@127.0.0.1:5432/$DB_NAME" \
    --serverURL "$SERVER_URL" --host 127.0.0.1 --port 1337 --mountPath /parse \
    --logsFolder ./logs > parse-server.log 2>&1 &
  echo $! > parse-server.pid
  for _ in $(seq 1 60); do curl -fs "$SERVER_URL/health" >/dev/null && break; sleep 1; done
fi
curl -fs "$SERVER_URL/health" || { cat parse-server.log; exit 1; }
echo

# Seed class Quotes when it is empty: one day apart in "created", in the file's order.
APP_ID=$APP_ID MASTER_KEY=$MASTER_KEY SERVER_URL=$SERVER_URL node -e '
const {APP_ID, MASTER_KEY, SERVER_URL} = process.env;
const headers = {"X-Parse-Application-Id": APP_ID, "X-Parse-Master-Key": MASTER_KEY, "Content-Type": "application/json"};
(async () => {
  const found = await (await fetch(SERVER_URL + "/classes/Quotes?limit=1", {headers})).json();
  if (found.results.length > 0) { console.log("Quotes: already seeded"); return; }
  const quotes = require("./quotes.json");
  for (const [i, q] of quotes.entries()) {
    const created = {__type: "Date", iso: new Date(Date.UTC(2015, 0, 1 + i)).toISOString()};
    const res = await fetch(SERVER_URL + "/classes/Quotes", {method: "POST", headers, body: JSON.stringify({...q, created})});
    if (!res.ok) throw new Error("seeding failed: " + res.status + " " + await res.text());
  }
  console.log("Quotes: seeded " + quotes.length + " rows");
})().catch(e => { console.error(e); process.exit(1); });'
