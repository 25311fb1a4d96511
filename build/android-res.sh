#!/usr/bin/env bash
# Android resources for the Maven build (generate-sources):
#  1. unpacks every AAR named in target/android/aars-{main,test}.txt and puts its classes on the class path
#     (classes.jar and libs/*.jar into target/classes, test-only AARs into target/test-classes);
#  2. compiles src/main/res and the AARs' res with Debian's aapt into R.java, the library R classes
#     and the resource APK that Robolectric loads (with src/main/assets), plus test_config.properties.
set -euo pipefail
pkg="$1"
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
out="$t/android"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aars" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

main_aars=$(tr ':\n' '\n\n' < "$out/aars-main.txt" | sed '/^$/d')
test_aars=$(tr ':\n' '\n\n' < "$out/aars-test.txt" | sed '/^$/d')

# a changed AAR set wipes the class dirs, so no stale library classes stay behind
stamp="$out/aars.stamp"
if [ ! -f "$stamp" ] || [ "$(cat "$stamp")" != "$(printf '%s\n%s' "$main_aars" "$test_aars")" ]; then
  rm -rf "$t/classes" "$t/test-classes" "$out/aars"
  mkdir -p "$t/classes" "$t/test-classes" "$out/aars"
  printf '%s\n%s' "$main_aars" "$test_aars" > "$stamp"
fi

unzip_to() { # zip dir
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

res_dirs=()
unpack() { # aar classes-dir
  local aar="$1" dest name
  name=$(basename "$aar" .aar)
  dest="$out/aars/$name"
  if [ ! -d "$dest" ]; then
    mkdir -p "$dest"
    unzip_to "$aar" "$dest"
    # res that aapt v1 rejects, rewritten in the unpacked copy
    if [ -d "$dest/res" ]; then
      find "$dest/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[A-Za-z]+") format="[a-z|]+"#\1#g' \
        -e 's#<attr format="[a-z|]+" (name="android:[A-Za-z]+")#<attr \1#g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+)%</dimen>#<item type="dimen" format="fraction" name="\1">\2%</item>#g'
    fi
    for j in "$dest/classes.jar" "$dest"/libs/*.jar; do
      [ -f "$j" ] && unzip_to "$j" "$2"
    done
    rm -rf "$2/META-INF/"*.kotlin_module 2>/dev/null || true
  fi
  [ -d "$dest/res" ] && res_dirs+=(-S "$dest/res")
  return 0
}

for a in $main_aars; do unpack "$a" "$t/classes"; done
for a in $test_aars; do
  grep -qxF "$a" <<<"$main_aars" || unpack "$a" "$t/test-classes"
done

# ids that AAR layouts name with @id before any @+id declares them (aapt v1 wants them declared)
mkdir -p "$out/aapt1-ids/values"
{ echo '<resources>'
  cat "$out"/aars/*/res/layout*/*.xml 2>/dev/null | grep -o '"@id/[A-Za-z0-9_]*"' | sort -u \
    | sed -E 's#"@id/(.*)"#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$out/aapt1-ids/values/ids.xml"
res_dirs+=(-S "$out/aapt1-ids")

# manifest copy for aapt (attributes newer than its framework are dropped from the copy)
cp "$base/src/main/AndroidManifest.xml" "$out/AndroidManifest.xml"
mkdir -p "$out/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$out/assets/"
app_res=()
[ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
run_aapt() {
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$out/AndroidManifest.xml" "${app_res[@]}" "${res_dirs[@]}" -A "$out/assets" \
    -I "$framework" -J "$t/generated-sources/r" --output-text-symbols "$out" \
    -F "$out/resources.ap_" 2>"$out/aapt.log"
}
for _ in 1 2 3; do
  if run_aapt; then ok=1; break; fi
  ok=0
  attr=$(grep -o "No resource identifier found for attribute '[A-Za-z]*' in package 'android'" "$out/aapt.log" | head -1 | cut -d"'" -f2)
  [ -n "$attr" ] || break
  sed -i -E "s# android:$attr=\"[^\"]*\"##g" "$out/AndroidManifest.xml"
done
if [ "$ok" != 1 ]; then cat "$out/aapt.log" >&2; exit 1; fi

# library R classes: each AAR's R.txt symbols with the app's final values
python3 - "$out" "$t/generated-sources/r" "$pkg" <<'PY'
import os, re, sys
out, gen, app = sys.argv[1:4]
vals = {}
for line in open(os.path.join(out, 'R.txt')):
    p = line.split(None, 3)
    if len(p) == 4: vals[(p[1], p[2])] = (p[0], p[3].strip())
for name in sorted(os.listdir(os.path.join(out, 'aars'))):
    d = os.path.join(out, 'aars', name)
    rtxt, man = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
    if not (os.path.isfile(rtxt) and os.path.getsize(rtxt) and os.path.isfile(man)): continue
    m = re.search(r'package="([^"]+)"', open(man, encoding='utf-8').read())
    if not m or m.group(1) == app: continue
    lib = m.group(1)
    types = {}
    for line in open(rtxt):
        p = line.split(None, 3)
        if len(p) == 4 and (p[1], p[2]) in vals:
            types.setdefault(p[1], []).append(vals[(p[1], p[2])] + (p[2],))
    path = os.path.join(gen, *lib.split('.'))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % lib)
        for ty in sorted(types):
            f.write('  public static final class %s {\n' % ty)
            for jt, v, n in types[ty]:
                f.write('    public static %s%s %s = %s;\n' % ('' if jt.endswith('[]') else 'final ', jt, n, v))
            f.write('  }\n')
        f.write('}\n')
PY

cfg="$t/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
EOF
