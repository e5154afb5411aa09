#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin wrote target/aars.txt
# (':'-separated AAR paths in Maven class path order). Steps:
#  1. unzip every AAR to target/aar/<name>/, unzip its classes.jar (+ libs/*.jar) into target/classes
#  2. aapt v1: app res + every AAR res (app first = highest priority), R.java for the app package
#     and for every AAR package whose classes read their own R, resources+assets into target/app.ap_
#  3. write Robolectric's com/android/tools/test_config.properties into target/test-classes
set -euo pipefail
cd "$(dirname "$0")"
APP_PKG=com.pelravex.localcontrol
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res=(-S src/main/res -S stubs/res)
pkgs=(shem.com.materiallogin)
IFS=: read -r -a aars < "$T/aars.txt" || true  # file has no trailing newline: read returns 1
for aar in "${aars[@]}"; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    # aapt v1 rejects two aapt2-isms in AAR values: <id name=".."/> (lifecycle 2.3, savedstate 1.1)
    # and format= on a reused android: attr in a styleable (constraintlayout 2.0)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # aapt v1 cannot resolve a forward @id/ reference to an id declared later by @+id/ (material)
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # grep -c reads all input: with pipefail, grep -q could kill unzip (SIGPIPE) and fail the test
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -acF "${pkg//.//}/R\$" > /dev/null; then
    pkgs+=("$pkg")
  fi
done

extra=$(printf '%s\n' "${pkgs[@]}" | grep -vxF "$APP_PKG" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res[@]}" -A src/main/assets \
  -J "$T/generated-sources/r" --custom-package "$APP_PKG" --extra-packages "$extra" \
  -F "$T/app.ap_"

# Robolectric 4.18.1 reads only these three keys (android_merged_assets/_resources are ignored:
# assets must be inside the .ap_, hence -A above)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PKG
PROPS
