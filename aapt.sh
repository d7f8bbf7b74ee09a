#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars/<scope>, puts their classes on the class path (runtime and test ones on the test
# class path), runs Debian's aapt for R and the resource package, and tells Robolectric where
# they are.
# Argument: the framework-res.apk that aapt builds against.
set -e
T=target
rm -rf $T/aar
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=; pkgs=
for a in $T/aars/*/*.aar; do
  d=$T/aar/$(basename "$(dirname "$a")")/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  case $a in */compile/*) out=$T/classes ;; *) out=$T/test-classes ;; esac
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
  [ $out = $T/classes ] || continue
  pkgs=$pkgs:$(grep -o 'package="[^"]*' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -d "$d/res" ] || continue
  # aapt v1 reads no <id name="x"/>; it reads <item type="id" name="x"/>.
  grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g'
  res="$res -S $d/res"
done
aapt package -f -m --auto-add-overlay -I "$1" -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "${pkgs#:}" -J $T/generated-sources/r -F $T/flashalerts.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.misabex.flashalerts\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/flashalerts.ap_" > $T/test-classes/com/android/tools/test_config.properties
