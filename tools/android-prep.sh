#!/bin/sh
# Called by exec-maven-plugin in generate-sources with the project dir as $1 and the build dir as $2, after
# maven-dependency-plugin copied the AARs to target/aar/main (compile+runtime) and target/aar/all (+test).
#  1. unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes (test-only AARs: target/test-classes)
#  2. links app + library resources with aapt v1: R.java for the app and every library package, target/app.ap_
#  3. writes com/android/tools/test_config.properties so Robolectric (binary resources) loads that .ap_
set -eu
B="$1"; T="${2:-$B/target}"; X="$T/aar-x"; GEN="$T/generated-sources/r"
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
pkg() { tr '\n' ' ' < "$1" | sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p'; }
RES=""; PKGS=""
for aar in "$T"/aar/all/*.aar; do
  n=$(basename "$aar" .aar); d="$X/$n"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$T/aar/main/$n.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  if [ "$out" = "$T/test-classes" ]; then continue; fi      # test-only AARs (androidx.test:monitor): classes only
  if [ -d "$d/res" ]; then
    # aapt v1 knows no <id> tag, rejects a format on a re-declared android: attr, and rejects a forward @id/ ref
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" ! -path '*/values*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES="$RES -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then PKGS="$PKGS${PKGS:+:}$(pkg "$d/AndroidManifest.xml")"; fi
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J "$GEN" -F "$T/app.ap_"
APP=$(pkg "$B/src/main/AndroidManifest.xml")
mkdir -p "$GEN/$(echo "$APP" | tr . /)"
cat > "$GEN/$(echo "$APP" | tr . /)/BuildConfig.java" <<JAVA
package $APP;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "$APP";
}
JAVA
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$(pkg "$B/src/main/AndroidManifest.xml")
PROPS
