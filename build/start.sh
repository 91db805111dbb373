#!/usr/bin/env bash
# The start: the app in its host, Robolectric, against the stand-in backend (see README).
#   build/start.sh [login password]   with a login, the app starts with that user stored
set -euo pipefail
cd "$(dirname "$0")/.."
args=()
[ $# -ge 2 ] && args=(-Dstart.user="$1" -Dstart.password="$2")
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false "${args[@]}"
grep -E '^(screen |screens written)' target/surefire-reports/com.elverex.Start-output.txt
