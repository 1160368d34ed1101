#!/usr/bin/env bash
# Run by maven-antrun-plugin in generate-sources, after maven-dependency-plugin has
# copied the androidx AARs and jars into target/aar-files/{main,test}/. Unpacks each AAR into
# target/aar/{main,test}/<artifact>-<version>/ (a jar becomes its classes.jar there),
# compiles app + library resources with Debian's aapt (Android 10) into
# target/resources.ap_, generates R.java for the app and for every library
# package that has resources, and writes Robolectric's test_config.properties.
set -euo pipefail
BASE=$1 OUT=$2 PKG=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "aapt / framework-res.apk missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
AAR=$OUT/aar RES=$OUT/aar-res GEN=$OUT/generated-sources/r TCFG=$OUT/generated-test-resources/robolectric
rm -rf "$AAR" "$RES" "$GEN" "$TCFG"; mkdir -p "$AAR" "$RES" "$GEN" "$TCFG/com/android/tools" "$OUT/classes"
for scope in main test; do
  for f in "$OUT/aar-files/$scope"/*.[aj]ar; do   # jar (from the JDK) rather than unzip, which may be absent
    [ -f "$f" ] || continue
    d="$AAR/$scope/$(basename "${f%.*}")"; mkdir -p "$d"
    case "$f" in
      *.jar) cp "$f" "$d/classes.jar" ;;
      *) (cd "$d" && jar xf "$f" classes.jar libs res AndroidManifest.xml R.txt) ;;
    esac
  done
done
mkdir -p "$AAR/test"
resargs=() pkgs=()
for d in "$AAR"/main/*/; do   # only main-scope AARs contribute resources
  name=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$RES/$name"
    # Android 10's framework-res.apk has no android:lStar (API 31, used by androidx.core >= 1.7):
    # drop that attribute from the copied library resources.
    { grep -rlZ 'android:lStar' "$RES/$name" || true; } | xargs -0 -r sed -i -E \
      -e '/<attr name="android:lStar"\s*\/>/d' -e 's/\s*android:lStar="[^"]*"//g'
    # aapt2's <id name="x"/> is <item type="id" name="x"/> for aapt
    find "$RES/$name" -path '*/values*/*.xml' -exec sed -i -E 's#<id (name="[^"]*")\s*/>#<item type="id" \1/>#g' {} +
    resargs+=(-S "$RES/$name")
  fi
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$PKG" ]; then pkgs+=("$pkg"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
# Android 10's aapt knows no foregroundServiceType "health" (API 34): it reads a copy without it.
# Robolectric reads the manifest itself (test_config.properties below).
mkdir -p "$OUT/aapt-manifest"
sed 's/ *android:foregroundServiceType="[^"]*"//' "$BASE/src/main/AndroidManifest.xml" > "$OUT/aapt-manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
  -M "$OUT/aapt-manifest/AndroidManifest.xml" -S "$BASE/src/main/res" "${resargs[@]}" \
  -I "$FW" -J "$GEN" -F "$OUT/resources.ap_" --custom-package "$PKG" --extra-packages "$extra"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar, dropped above: alias it
# to the index of core's own app:lStar attribute (the fallback core's inflater reads anyway).
sed -i -E 's/^(\s*public static final int )ColorStateListItem_lStar( = [0-9]+;)/&\n\1ColorStateListItem_android_lStar\2/' \
  "$GEN/androidx/core/R.java"
cat > "$TCFG/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
echo "aapt: R for $PKG and $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
