#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aars/{main,test}
# into something javac and Robolectric can use, then compiles resources with aapt.
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
set -euo pipefail
BASE=$1; T=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

# unzip is much faster than a JVM per archive; jar (always in the JDK) is the fallback
if command -v unzip >/dev/null; then unpack() { unzip -qo "$1" -d "$2"; }
else unpack() { (cd "$2" && jar xf "$1"); }; fi

# 1. unpack every AAR into target/aar/<scope>/<file name without .aar>
for scope in main test; do
  for f in "$T/aars/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d="$T/aar/$scope/$(basename "$f" .aar)"; mkdir -p "$d"
    unpack "$f" "$d"
  done
done

# newer AARs (savedstate >= 1.1.0, so fragment >= 1.3, appcompat >= 1.3) use the <id name="x"/>
# shorthand in values/*.xml, which aapt1 rejects ("Found tag id where item is expected")
find "$T/aar/main" -path '*/res/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +

# 2. classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test-only AARs -> target/test-classes
for scope in main test; do
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for j in "$T/aar/$scope"/*/classes.jar "$T/aar/$scope"/*/libs/*.jar; do
    [ -e "$j" ] || continue
    unpack "$j" "$out"
  done
done
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# 3. aapt: app res first (wins), then each AAR's res; R.java for the app and for every AAR package
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$T/aar/main"/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "${d%/}/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=(); [ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/aapt" \
  -F "$T/resources.ap_"


# 4. tell Robolectric where the compiled resources are (binary resources mode)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
PROPS
echo "prepare-android: $(ls "$T/aar/main" | wc -l) main AARs, $(ls "$T/aar/test" 2>/dev/null | wc -l) test AARs, ${#PKGS[@]} R packages"
