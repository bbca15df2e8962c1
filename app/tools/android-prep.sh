#!/bin/bash
# usage: android-prep.sh main|test <root dir> <build dir> <framework-res.apk>
#  main: unzip target/aar-files/*.aar -> target/aar/<name>/, their classes.jar + libs/*.jar -> target/classes;
#        aapt v1 over the app's res + every AAR's res -> R.java for the app's R packages (all symbols),
#        lib-r.py -> R.java for each library package (only the symbols of its own R.txt, with the final values);
#        target/resources.ap_ (binary resources for Robolectric), merged assets, test_config.properties.
#  test: target/test-aar-files/*.aar classes -> target/test-classes (e.g. androidx.test:monitor from Robolectric).
set -euo pipefail
MODE=$1; BASE=$2; T=$3; FW=$4
# R packages the app's own code imports besides the manifest package (one resource set, one app)
APP_R_PACKAGES="com.lannovo:com.lannovo.uisdk:com.lannovo.album:com.lannovo.template:com.dalrivio.veflow:com.dalrivio.camera:app.sdk.camera:com.zendarel.media.picker"

if [ "$MODE" = test ]; then
  mkdir -p "$T/test-classes"
  for f in "$T"/test-aar-files/*.aar; do
    [ -e "$f" ] || continue
    d="$T/test-aar/$(basename "$f" .aar)"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" -x 'META-INF/*' -d "$T/test-classes" || [ $? = 11 ]; }; done
  done
  exit 0
fi

GEN=$T/generated-sources/r
CFG=$T/generated-test-resources/robolectric/com/android/tools
rm -rf "$GEN" "$T/aar" "$T/merged-assets" "$T/r-txt"; mkdir -p "$GEN" "$CFG" "$T/merged-assets" "$T/classes" "$T/aar" "$T/r-txt"
RES=(-S "$BASE/src/main/res")   # app first: the first -S wins on duplicates
LIBS=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" -x 'META-INF/*' -d "$T/classes" || [ $? = 11 ]; }; done
  # Kotlin finds an AAR's top-level functions (e.g. lifecycle's liveData {}) through its META-INF/*.kotlin_module
  for j in "$d"/classes.jar; do [ -f "$j" ] && { unzip -q -o "$j" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true; }; done
  [ -d "$d/res" ] && { python3 "$BASE/app/tools/aapt1-compat.py" "$d/res"; RES+=(-S "$d/res"); }
  if [ -s "$d/R.txt" ]; then
    LIBS+=("$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')=$d/R.txt")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/merged-assets/"
done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/merged-assets/"
# mvn -q hides what antrun's <exec> prints: keep aapt's messages in target/aapt.log
if ! aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${RES[@]}" -A "$T/merged-assets" \
    --extra-packages "$APP_R_PACKAGES" --output-text-symbols "$T/r-txt" \
    -J "$GEN" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1; then
  cat "$T/aapt.log" >&2; echo "aapt failed: see $T/aapt.log" >&2; exit 1
fi
python3 "$BASE/app/tools/lib-r.py" "$T/r-txt/R.txt" "$GEN" "${LIBS[@]}"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/merged-assets
android_resource_apk=$T/resources.ap_
android_custom_package=$(tr '\n' ' ' < "$BASE/src/main/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
PROPS
echo "android-prep: $(ls "$T"/aar-files | wc -l) AARs, ${#LIBS[@]} library R packages"
