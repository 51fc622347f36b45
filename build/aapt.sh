#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path (unpacked into
# target/classes, test-only ones into target/test-classes), then runs Debian's aapt over
# src/main/res and the AARs' res against framework-res.apk. It writes R for cyrovio.azimuth and
# for every library package that has resources, and the resource apk that Robolectric loads
# through com/android/tools/test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$root/target}
fw=/usr/share/android-framework-res/framework-res.apk
gen=$t/generated-sources/r
rm -rf "$gen" "$t/aar" "$t/aar-res"
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "$t/aar/$n" && unzip -qo "$f" -d "$t/aar/$n"
done
mkdir -p "$gen" "$t/aar-res" "$t/classes" "$t/test-classes/com/android/tools"

test_only=" monitor "
res_args=()
pkgs=()
for d in "$t"/aar/*/; do
  name=$(basename "$d")
  out=$t/classes
  case "$test_only" in *" $name "*) out=$t/test-classes ;; esac
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x "META-INF/*" 2>/dev/null || true
  done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    cp -r "$d"res "$t/aar-res/$name"
    # aapt v1 does not know the <id name="x"/> short form
    find "$t/aar-res/$name" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$t/aar-res/$name")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I "$fw" -J "$gen" --extra-packages "$extra" \
  -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=cyrovio.azimuth
EOF
