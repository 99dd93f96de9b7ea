#!/bin/sh
# Unpacks the AARs in target/aar, puts their classes beside ours and links all resources with aapt.
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
pk=""; S=""
for f in $T/aar/*.aar; do
  d=$T/aar/$(basename $f .aar)
  rm -rf $d; mkdir -p $d; unzip -q -o $f -d $d
  case $(basename $f) in monitor*) out=$T/test-classes;; *) out=$T/classes;; esac
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $out -x 'META-INF/*'
  if [ -d $d/res ]; then
    find $d/res -path '*/values*' -name '*.xml' | xargs -r sed -i -E 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g'
    find $d/res -path '*/layout*' -name '*.xml' | xargs -r sed -i 's/="@id\//="@+id\//g'
    S="$S -S $d/res"; pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets --extra-packages "${pk#:}" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
P=$(pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=ai.chat.assistant\n' \
  $P/$T/resources.ap_ $P/src/main/AndroidManifest.xml $P/src/main/assets > $T/test-classes/com/android/tools/test_config.properties
