#!/usr/bin/env bash
# Starts the app in Robolectric with the stand-ins from stubs/ (see README): ./start.sh [seconds] [user:password]
set -euo pipefail
cd "$(dirname "$0")"
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds="${1:-60}" -Dstart.login="${2:-}" \
  | grep -v '^\[INFO\]'
