#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): puts the classes of every
# unpacked AAR on the class path, runs Debian's aapt over the project's and the AARs' resources
# to write the R classes and the resource apk, and writes the test_config.properties that
# tells Robolectric where they are.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
gen=$target/generated-sources/r
res_out=$target/res
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$res_out"
framework=/usr/share/android-framework-res/framework-res.apk

res_args=()
packages="com.android.foundation:com.calvolia.foundation"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
  fi
  # androidx.test:monitor comes with Robolectric: its classes belong on the test class path only.
  dest=$target/classes
  [ "$name" = monitor ] && dest=$target/test-classes
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ]; then
    (cd "$dest" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ]; then
    # aapt1 reads <id name="x"/> in values files only as <item type="id" name="x"/>.
    grep -rl '<id name=' "$dir/res" 2>/dev/null | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' || true
    res_args+=(-S "$dir/res")
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" \
  -I "$framework" \
  --extra-packages "$packages" \
  -J "$gen" -F "$res_out/resources.ap_" >"$res_out/aapt.log" 2>&1 || { cat "$res_out/aapt.log"; exit 1; }

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$res_out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.ralrotix.zipclock.activities
PROPS
