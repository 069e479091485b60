#!/usr/bin/env bash
# The stand-ins' build step (exec-maven-plugin runs it in generate-test-resources):
#   1. $KEYSTORE (PKCS12): one key pair whose certificate names every host in stubs/hosts; the stand-in server's
#      key store and the test JVM's trust store.
#   2. target/update/app-update.apk: the APK the update stand-in serves, linked by aapt: the app's package and
#      resources, versionCode + 1 and the last part of versionName + 1 (no code: the installer is a shadow here).
# Usage: build.sh <project dir> <target dir>; env KEYSTORE, PASSWORD, AAPT, FRAMEWORK_RES.
set -euo pipefail
BASE=$1
T=$2
AAPT=${AAPT:-aapt}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$(dirname "$KEYSTORE")" "$T/update"
if [ ! -f "$KEYSTORE" ] || [ "$BASE/stubs/hosts" -nt "$KEYSTORE" ]; then
  rm -f "$KEYSTORE"
  san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$BASE/stubs/hosts")
  keytool -genkeypair -alias stand-ins -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-ins \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$KEYSTORE" -storepass "$PASSWORD" -keypass "$PASSWORD"
fi
attr() { perl -0777 -ne 'print $1 if /<manifest\b[^>]*?\b'"$1"'="([^"]+)"/s' "$BASE/src/main/AndroidManifest.xml"; }
code=$(attr android:versionCode)
name=$(attr android:versionName)
cat > "$T/update/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$(attr package)"
    android:versionCode="$((code + 1))" android:versionName="${name%.*}.$((10#${name##*.} + 1))">
    <uses-sdk android:minSdkVersion="24" android:targetSdkVersion="35" />
    <application android:label="BingoBuddy" android:icon="@mipmap/ic_launcher" />
</manifest>
XML
"$AAPT" package -f -M "$T/update/AndroidManifest.xml" -I "$FW" -S "$BASE/src/main/res" -F "$T/update/app-update.apk"
