#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources): unpacks the AAR dependencies, puts their classes on the
# class path (target/classes), makes R for the app and every library package and the resource APK
# with Debian's aapt, and writes the test config that Robolectric reads.
# Arguments: the project's root and the app's package.
set -euo pipefail
root=$1 pkg=$2
t=$root/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/assets" "$t/tmp" "$t/test-classes/com/android/tools"
res_args=() packages=()
for aar in $(find "$t/aar-files" -name '*.aar' | sort); do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' > /dev/null; fi
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*' > /dev/null; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 10 does not take the aapt2-only <id name="x"/>.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
# The slider's classes, rewritten to AndroidX by the jarjar step of pom.xml.
unzip -q -o "$t/slider/classes-androidx.jar" -d "$t/classes" -x 'META-INF/*' > /dev/null
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --custom-package "$pkg" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=$pkg
PROPS
