#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the support library's AAR classes on the class path
# and makes R (and the resource apk that Robolectric loads) from src/main/res with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
unpack() {  # $1 aar, $2 output folder
  local d=$t/aar/x/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi; done
}
for a in $t/aar/compile/*.aar; do unpack "$a" $t/classes; done
for a in $t/aar/all/*.aar; do [ -f "$t/aar/compile/$(basename "$a")" ] || unpack "$a" $t/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S $t/aar/x/appcompat-v7-23.2.1/res -I "$framework" -J $t/generated-sources/r \
  --extra-packages android.support.v7.appcompat -F $t/app.apk
