#!/usr/bin/env bash
# R under the other names the code uses (build/r-aliases.txt): each alias class copies R's ids.
gen="$1"
grep -v '^#' build/r-aliases.txt | while read -r cls maps; do
  pkg=${cls%.*}; name=${cls##*.}; f="$gen/${pkg//.//}/$name.java"; mkdir -p "$(dirname "$f")"
  { echo "package $pkg;"; echo "public final class $name {"
    for m in $maps; do
      for a in $(echo "${m#*:}" | tr , " "); do
        echo "public static final class $a {"
        awk -v t="${m%%:*}" '$0 ~ "class "t" \\{" {on=1; next} on && /^    }/ {exit} on && /static final int / && !/\[\]/ {print}' "$gen/com/solvilix/R.java"
        echo "}"
      done
    done; echo "}"; } > "$f"
done
