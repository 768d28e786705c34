#!/usr/bin/env bash
# Unpacks the AndroidX .aar files that Maven copied to target/aars (classes into target/classes)
# and compiles the app's resources with them into R classes and target/qn.ap_ (see README).
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target
mkdir -p "$out/classes" "$out/generated-sources/aapt" "$out/unpacked"
res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -d "$out/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 reads no <id name="x"/> in values files
        find "$dir/res" -name '*.xml' -path '*values*' \
            -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf "$out/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/aapt" -F "$out/qn.ap_" \
    --custom-package com.elrovex.choosefiles ${extra:+--extra-packages "$extra"}
