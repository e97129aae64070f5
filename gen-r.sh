#!/bin/sh
# Unpacks each AAR in $1 and makes its R class, as a source under $2, from its R.txt. Each symbol
# gets its own id 0x7fTTNNNN, as View.setTag(key, value) refuses keys that are not resource ids.
i=0
for a in "$1"/*.aar; do
  d="${a%.aar}"
  mkdir -p "$d" && (cd "$d" && jar xf "$a" classes.jar R.txt AndroidManifest.xml)
  [ -f "$d/R.txt" ] || continue
  i=$((i + 1))
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  dir="$2/$(echo "$pkg" | tr . /)"
  mkdir -p "$dir"
  awk -v pkg="$pkg" -v base=$((i * 4096)) '
    { t = $2; if (!(t in ti)) { ti[t] = ++nt; types[nt] = t } }
    $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); body[t] = body[t] "public static int[] " $3 " = new int[] " v ";\n"; next }
    { v = t == "styleable" ? $4 : sprintf("0x7f%02x%04x", ti[t], base + ++n[t]); body[t] = body[t] "public static int " $3 " = " v ";\n" }
    END { print "package " pkg ";\npublic final class R {"; for (k = 1; k <= nt; k++) print "public static final class " types[k] " {\n" body[types[k]] "}"; print "}" }
  ' "$d/R.txt" > "$dir/R.java"
done
