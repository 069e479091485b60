#!/usr/bin/env bash
# The stand-ins' build step (exec-maven-plugin runs it in generate-test-resources):
#   1. $KEYSTORE (PKCS12): one key pair whose certificate names every host in stubs/hosts; the stand-in server's
#      key store and the test JVM's trust store.
# Usage: build.sh <project dir> <target dir>; env KEYSTORE, PASSWORD. (build/android-resources.sh makes the
# update APK the update stand-in serves, target/update/app-update.apk.)
set -euo pipefail
BASE=$1
T=$2
mkdir -p "$(dirname "$KEYSTORE")"
if [ ! -f "$KEYSTORE" ] || [ "$BASE/stubs/hosts" -nt "$KEYSTORE" ]; then
  rm -f "$KEYSTORE"
  san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$BASE/stubs/hosts")
  keytool -genkeypair -alias stand-ins -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-ins \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$KEYSTORE" -storepass "$PASSWORD" -keypass "$PASSWORD"
fi
