#!/usr/bin/env bash
# Run by the pom (generate-sources): opens the AARs that Maven copied to target/aars, puts their
# classes into target/classes (test-only ones into target/test-classes), and has Debian's aapt
# write R for the app and each library package, plus the resource apk that Robolectric reads.
set -euo pipefail
t=target; gen=$t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/aars/open $gen
res=(-S src/main/res); pkgs=()
for kind in app test; do
  for aar in $t/aars/$kind/*.aar; do
    d=$t/aars/open/$(basename "$aar" .aar)
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    dest=$t/classes; [ $kind = app ] || dest=$t/test-classes
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $dest -x 'META-INF/*' || [ $? = 11 ]  # 11: only META-INF inside
    [ $kind = app ] || continue
    [ ! -d "$d/res" ] || res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J $gen -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=br.com.tortevio.racco\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
