#!/bin/bash
# Unpacks the AARs that Maven copied (their classes onto the main or test class path), then links the app's resources and those of every unpacked AAR with Debian's aapt (v1, on x86 and Arm):
# writes the R classes (app and library packages) and the resource package Robolectric loads.
# Usage (from the build): bash build/resources.sh <framework-res.apk>
set -euo pipefail
fw=$1
t=target
rm -rf "$t/aar" "$t/aar-test" "$t/res-libs" "$t/generated-sources/r"/*/ 2>/dev/null || true
mkdir -p "$t/res-libs" "$t/generated-sources/r"
python3 - "$t" <<'PY'
import glob, io, os, sys, zipfile
t = sys.argv[1]
for src, classes in (('aars', 'classes'), ('aars-test', 'test-classes')):
    for aar in sorted(glob.glob(f'{t}/{src}/*.aar')):
        out = f'{t}/{src[:-1]}/' + os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
            for n in z.namelist():
                if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(z.read(n))) as j:
                        for e in j.namelist():
                            if not e.endswith('/'):
                                dest = os.path.join(t, classes, e)
                                if not os.path.exists(dest):
                                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                                    open(dest, 'wb').write(j.read(e))
PY
aapt dump resources "$fw" | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$t/framework-attrs.txt"

args=(-S src/main/res)
pkgs=()
for d in "$t"/aar/* "$t"/aar-test/*; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$t/res-libs/$(basename "$d")"
    args+=(-S "$t/res-libs/$(basename "$d")")
    pkgs+=("$pkg")
  elif [ -s "$d/R.txt" ]; then
    pkgs+=("$pkg")
  fi
done

# aapt v1 reads neither aapt2's <id name="x"/> nor framework attributes newer than the API 29 framework.
python3 - "$t/res-libs" "$t/framework-attrs.txt" <<'PY'
import os, re, sys
root, known = sys.argv[1], set(open(sys.argv[2]).read().split())
def unknown(m):
    return m.group(1) not in known
for dp, _, fs in os.walk(root):
    if not os.path.basename(dp).startswith('values'):
        continue
    for f in fs:
        p = os.path.join(dp, f)
        s = open(p, encoding='utf-8').read()
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<item name="android:(\w+)"[^>]*?(/>|>.*?</item>)', lambda m: '' if unknown(m) else m.group(0), s, flags=re.S)
        s = re.sub(r'<attr name="android:(\w+)"[^>]*?(/>|>.*?</attr>)', lambda m: '' if unknown(m) else m.group(0), s, flags=re.S)
        open(p, 'w', encoding='utf-8').write(s)
PY

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.renvavo.staff$' | paste -sd:)
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -I "$fw" "${args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -F "$t/resources.ap_"

# Robolectric's binary resource mode reads this from the test class path.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renvavo.staff
PROPS
