#!/usr/bin/env bash
# Stops the Parse Server that start.sh started (PostgreSQL keeps running).
cd "$(dirname "$0")"
if [ -f parse-server.pid ]; then
  kill "$(cat parse-server.pid)" 2>/dev/null || true
  rm -f parse-server.pid
fi
