#!/usr/bin/env bash
# Builds the app, then starts MainActivity under Robolectric in its test.
set -e
cd "$(dirname "$0")"
[ -d node_modules ] || npm install --no-save @capacitor/android@4.8.2
m=../src/main cap=../node_modules/@capacitor/android/capacitor/src/main
mvn -q dependency:copy-dependencies -DoutputDirectory=target/lib
cd target
rm -rf aar res gen classes && mkdir -p aar res gen classes/com/android/tools
for a in lib/*.aar; do
  n=$(basename $a .aar)
  unzip -qo $a -d aar/$n
  cp aar/$n/classes.jar lib/$n.jar
  [ ! -d aar/$n/res ] || aapt2 compile --dir aar/$n/res -o res/$n.zip
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' aar/$n/AndroidManifest.xml | cut -d'"' -f2)
done
aapt2 compile --dir $cap/res -o res/capacitor.zip
aapt2 compile --dir $m/res -o res/app.zip
aapt2 link -I lib/android-all-*.jar --manifest $m/AndroidManifest.xml -A $m/assets -A $cap/assets \
  -R res/*.zip --auto-add-overlay --java gen --custom-package com.getcapacitor.android --extra-packages ${pkgs#:} -o app.ap_
javac -d classes -cp "lib/*" $(find ../src $cap/java gen -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/$m/AndroidManifest.xml" "$PWD/app.ap_" \
  > classes/com/android/tools/test_config.properties
java -cp "classes:lib/*" org.junit.runner.JUnitCore com.evlatix.app.MainActivityTest
