#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes, compiles and
# links the resources with Debian's aapt2, and writes R.java for the app and each library package.
# Its argument is the build directory (default: target).
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target} AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
mkdir -p $T/classes $T/res $T/generated-sources/r
libs=() pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    [ -f $T/res/${d##*/}.zip ] || $AAPT2 compile --dir "$d/res" -o $T/res/${d##*/}.zip
    libs+=(-R $T/res/${d##*/}.zip)
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
$AAPT2 compile --dir src/main/res -o $T/res/app.zip
$AAPT2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets --manifest src/main/AndroidManifest.xml --java $T/generated-sources/r --auto-add-overlay \
  --stable-ids src/main/stable-ids.txt --extra-packages "$(IFS=:; echo "${pkgs[*]}")" $T/res/app.zip "${libs[@]}"
