#!/usr/bin/env bash
# Links a module's Android resources with Debian's aapt, the way the Android build would:
#   aapt.sh TARGET_DIR MANIFEST ASSETS_DIR RES_DIR...
# The first RES_DIR wins over later ones; every served AAR's res (android-libs/target/aar-res) comes last.
# The assets beside MANIFEST (src/main/assets) ship with ASSETS_DIR's.
# Writes TARGET_DIR/resources.ap_, the R classes of the AARs' packages into TARGET_DIR/generated-test-sources/aapt
# (the first commit's own R.java files stay the R of their packages), and Robolectric's test_config.properties.
set -euo pipefail
here=$(cd "$(dirname "$0")/.." && pwd)
target=$1 manifest=$2 assets=$3
shift 3
libs=$here/android-libs/target
args=()
for res in "$@"; do [ -d "$res" ] && args+=(-S "$res"); done
for res in "$libs"/aar-res/*/res; do args+=(-S "$res"); done
[ -d "$assets" ] && args+=(-A "$assets")
main_assets=$(dirname "$manifest")/assets
[ -d "$main_assets" ] && [ "$main_assets" != "$assets" ] && args+=(-A "$main_assets")
gen=$target/generated-test-sources/aapt
rm -rf "$gen" && mkdir -p "$gen" "$target/test-classes/com/android/tools"
packages=$(grep -v '^$' "$libs/aar-packages.txt" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk \
    "${args[@]}" -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"
package=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
# the first commit's R classes stay: drop what aapt wrote for their packages
for own in $(cd "$here" && git ls-files '*/R.java' | sed -e 's|^.*/src/main/java/||' -e 's|/R.java$||'); do
    rm -f "$gen/$own/R.java"
done
rm -f "$gen/${package//.//}/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(cd "$(dirname "$manifest")" && pwd)/$(basename "$manifest")
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
