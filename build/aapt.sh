#!/usr/bin/env bash
# Called by pom.xml (generate-sources) with the build folder and Debian's framework-res.apk.
# Unpacks the AARs that Maven copied to target/aars (the app's) and target/test-aars (Robolectric's),
# puts their classes.jar on the classpath (target/classes, target/test-classes), mends the three
# things in their resources that aapt 1 refuses, and runs aapt: R.java for the app and for every
# library package but androidx.recyclerview (whose R.java is committed), and the resource apk that
# Robolectric loads (target/resources.ap_, named in src/test/resources test_config.properties).
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res=()
packages=()
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    classes=$target/classes
    case $aar in "$target"/test-aars/*) classes=$target/test-classes ;; esac
    if [ -f "$dir/classes.jar" ]; then
        (cd "$classes" && jar xf "$dir/classes.jar")
    fi
    if [ "$classes" = "$target/classes" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ "$package" = androidx.recyclerview ] || packages+=("$package")
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
    fi
done

# <id name="x"/> (lifecycle, savedstate); format="..." on android: attrs (constraintlayout);
# @id/x used before x is declared (material).
find "$target/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")/<attr \1/g' {} +
find "$target/aar" -path '*/res/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
