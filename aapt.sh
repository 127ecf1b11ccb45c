#!/bin/sh
# Run by Maven (generate-sources): installs Capacitor from npm, unpacks the AARs (classes into
# target/classes), builds the resource apk and R classes with aapt, and writes Robolectric's config.
set -e
[ -d node_modules ] || npm ci
cap=node_modules/@capacitor/android/capacitor/src/main
res="-S src/main/res -S $cap/res"
pkgs=
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then
    # aapt 1 rejects <id name="..."/> in values: rewrite it to <item type="id" .../>
    grep -rl '<id name' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g; s/<\/id>/<\/item>/g'
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
rm -rf target/r && mkdir -p target/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -A src/main/assets -A $cap/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J target/r -F target/app.ap_ --custom-package com.getcapacitor.android --extra-packages "${pkgs#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/target/app.ap_" > target/test-classes/com/android/tools/test_config.properties
