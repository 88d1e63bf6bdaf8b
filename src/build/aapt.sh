#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aar and runs Debian's aapt: the R classes of the
# app and of each AAR's package, and the resource apk that Robolectric reads.
# Usage: aapt.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")/../.."

res=(-S src/main/res)
packages=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    classes="$target/classes"
    [[ $aar == "$target"/aar/test/* ]] && classes="$target/test-classes"
    rm -rf "$dir"
    mkdir -p "$dir" "$classes"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [[ $classes == "$target/classes" ]] || continue
    package=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
    packages+=("$package")
    # androidx.core's res equals support-compat's, and aapt refuses to take both
    if [ -d "$dir/res" ] && [ "$package" != androidx.core ]; then
        res+=(-S "$dir/res")
    fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
