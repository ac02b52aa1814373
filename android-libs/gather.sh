#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into TARGET/aars: every classes.jar merged into
# TARGET/android-libs.jar, every res/ into TARGET/aar-res/NAME, and each AAR's package into TARGET/aar-packages.txt.
set -euo pipefail
target=$1
rm -rf "$target/aar-res" "$target/aar-classes"
mkdir -p "$target/aar-res" "$target/aar-classes"
: > "$target/aar-packages.txt"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" 'classes.jar' -d "$target/tmp-$name" 2>/dev/null || true
    if [ -f "$target/tmp-$name/classes.jar" ]; then
        (cd "$target/aar-classes" && unzip -qo "$target/tmp-$name/classes.jar")
    fi
    rm -rf "$target/tmp-$name"
    if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
        mkdir -p "$target/aar-res/$name"
        unzip -qo "$aar" 'res/*' -d "$target/aar-res/$name"
        # Debian's aapt 1 reads no <id name="x"/> tag (newer AARs write it): the same id as an item
        find "$target/aar-res/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' {} +
    fi
    unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2 >> "$target/aar-packages.txt"
done
rm -rf "$target/aar-classes/META-INF" "$target/android-libs.jar"
jar cf "$target/android-libs.jar" -C "$target/aar-classes" .
