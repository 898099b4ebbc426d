#!/bin/bash
# Starts (start; FRESH=1 for an empty database) or stops (stop) the local backend: Debian's PostgreSQL 15 cluster and parse-server (index.js).
set -e
cd "$(dirname "$0")"
PID=parse-server.pid
case "$1" in
start)
  pg_ctlcluster 15 main start || pg_ctlcluster 15 main status
  # FRESH=1: an empty database (as CI wants), before parse-server connects to it.
  [ "${FRESH:-}" != 1 ] || runuser -u postgres -- dropdb --if-exists parse
  runuser -u postgres -- psql -d postgres -v ON_ERROR_STOP=1 -qAt <<'SQL'
SELECT 'CREATE ROLE parse LOGIN PASSWORD ''parse''' WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname='parse')\gexec
SELECT 'CREATE DATABASE parse OWNER parse' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname='parse')\gexec
SQL
  [ -d node_modules ] || npm ci
  if ! { [ -f $PID ] && kill -0 "$(cat $PID)" 2>/dev/null; }; then
    nohup node index.js >parse-server.log 2>&1 </dev/null &
    echo $! >$PID
  fi
  for i in $(seq 90); do
    curl -sf http://127.0.0.1:1337/parse/health >/dev/null && exit 0
    sleep 1
  done
  echo "parse-server did not answer in 90 s; see stubs/parse-server.log" >&2
  exit 1;;
stop)
  if [ -f $PID ]; then
    p=$(cat $PID); kill $p 2>/dev/null || true
    for i in $(seq 50); do kill -0 $p 2>/dev/null || break; sleep 0.2; done
    rm -f $PID
  fi
  pg_ctlcluster 15 main stop || true;;
*)
  echo "usage: $0 start|stop" >&2; exit 2;;
esac
