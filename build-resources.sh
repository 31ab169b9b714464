#!/usr/bin/env bash
# Run by Maven in target/ (generate-sources): unpacks the AARs that copy-dependencies put in aar/,
# puts their classes on the main and test class paths, and makes R and the resources APK with aapt.
set -e
base=$1
mkdir -p classes test-classes generated-sources/r
res= pkgs=
for kind in main test; do
  for a in aar/$kind/*.aar; do
    d=aar/x/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    out=classes; [ $kind = test ] && out=test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
    if [ $kind = main ]; then
      [ -d "$d/res" ] && res="$res -S $d/res"
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay --min-sdk-version 16 --target-sdk-version 28 \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" $res --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
