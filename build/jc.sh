#!/usr/bin/env bash
# Quick compile for development (not used by the build): makes R with aapt into OUT/r and
# compiles the files that pom.xml's compiler <includes> name, less its <excludes>, plus any extra files given as
# arguments, into OUT/classes. Needs one `mvn compile` first (for target/aar and target/cp.txt).
# Usage: OUT=/tmp/mine build/jc.sh [extra.java ...]   errors go to OUT/errors.txt
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=${OUT:-/tmp/jc}
mkdir -p "$OUT/r" "$OUT/classes"
res_args=(); for d in target/aar-x/*/res; do [ -n "$(ls -A "$d")" ] && res_args+=(-S "$d"); done
pk=$(for d in target/aar-x/*; do [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1; done; cat build/r-packages.txt)
aapt package -f -m --auto-add-overlay -J "$OUT/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(echo $pk | tr ' ' ':')" > "$OUT/aapt.txt" 2>&1 || { cat "$OUT/aapt.txt"; exit 1; }
shopt -s globstar nullglob
files=()
while read -r p; do
  for root in src/main/java stubs/src "$OUT/r"; do for f in $root/$p; do [ -f "$f" ] && files+=("$f"); done; done
done < <(sed -n 's|.*<include>\(.*\)</include>.*|\1|p' pom.xml)
excl=()
while read -r p; do
  for root in src/main/java stubs/src; do for f in $root/$p; do [ -f "$f" ] && excl+=("$f"); done; done
done < <(sed -n 's|.*<exclude>\(.*\)</exclude>.*|\1|p' pom.xml)
files+=("$@")
printf '%s\n' "${files[@]}" | sort -u > "$OUT/files.txt"
[ ${#excl[@]} -gt 0 ] && printf '%s\n' "${excl[@]}" | sort -u | comm -23 "$OUT/files.txt" - > "$OUT/files2.txt" && mv "$OUT/files2.txt" "$OUT/files.txt"
cp=$(cat target/cp.txt):target/aar-classes
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 5000 -d "$OUT/classes" -cp "$cp" @"$OUT/files.txt" > "$OUT/errors.txt" 2>&1
rc=$?
grep -c "error:" "$OUT/errors.txt" || true
exit $rc
