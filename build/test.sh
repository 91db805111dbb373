#!/usr/bin/env bash
# Builds the app and runs all tests on a clean checkout: installs Debian's aapt and
# android-framework-res when they are missing, then runs Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -qq
  $sudo apt-get install -y -qq aapt android-framework-res
fi
mvn -B -q test "$@"
