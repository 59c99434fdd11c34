#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to target/classes,
# then Debian's aapt makes R (for this library and each AAR package) and the compiled resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-res"
# the example game's resources come first, as an app's override its libraries'
res_args=(-S example/res -S src/main/res)
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
[ -d example/assets ] && res_args+=(-A example/assets)
pkgs=()
for d in "$T"/aar/*/; do
  [ -d "$d" ] || continue
  a="$d"/*.aar
  x="$T/aar-x/$(basename "$d")"
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -qo $a -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$T/classes" -x 'META-INF/*'
    # aapt 1 rejects <id name="x"/>; write it as <item type="id" .../>
    if [ -d "$x/res" ]; then
      find "$x/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# The app's manifest, as Robolectric reads it from the compiled resources: the library's, with the
# example game's application entries merged in.
mkdir -p "$T/merged"
sed -n '/<application>/,/<\/application>/p' example/AndroidManifest.xml | sed '1d;$d' > "$T/merged/game-entries.xml"
awk -v f="$T/merged/game-entries.xml" '
  /<\/application>/ { while ((getline l < f) > 0) print l; print; next } { print }' src/main/AndroidManifest.xml > "$T/merged/AndroidManifest.xml"

extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$T/merged/AndroidManifest.xml" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk "${extra[@]}" \
  -F "$T/resources.ap_"
