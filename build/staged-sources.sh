#!/usr/bin/env bash
# Staged sources, while the whole app can't compile yet: copies src/main/java to target/staged-src, less the
# files and folders that build/staged.txt names (paths under src/main/java/com/ixverix/bingobuddy/, one a line).
# The list only ever shrinks; once it is empty, it, this script and main.src's indirection go.
set -euo pipefail
BASE=$1
T=$2
rm -rf "$T/staged-src"
cp -r "$BASE/src/main/java" "$T/staged-src"
app=$T/staged-src/com/ixverix/bingobuddy
grep -v '^\s*\(#\|$\)' "$BASE/build/staged.txt" | while read -r p; do rm -rf "${app:?}/$p"; done
