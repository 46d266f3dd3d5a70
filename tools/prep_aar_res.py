#!/usr/bin/env python3
"""Copy the res/ folders of unpacked AARs and rewrite what Debian's aapt (v1, API 29 framework) cannot read.

usage: prep_aar_res.py <unpacked-aar-dir> <out-dir> <max-api> <framework-res.apk>
  <unpacked-aar-dir>/<name>/res  ->  <out-dir>/<name>/res
"""
import os, re, shutil, subprocess, sys

src_root, out_root, max_api, framework = sys.argv[1], sys.argv[2], int(sys.argv[3]), sys.argv[4]

# public attributes of the framework that aapt links against (Debian's is API 29: no android:lStar etc.)
dump = subprocess.run(['aapt', 'dump', 'resources', framework], capture_output=True, text=True).stdout
android_attrs = set(re.findall(r'spec resource 0x0101[0-9a-f]{4} android:attr/(\w+):', dump))
if len(android_attrs) < 1000:
    sys.exit('prep_aar_res: could not read the attributes of ' + framework)

def unknown(name):
    return name not in android_attrs

STYLEABLE_ATTR = re.compile(r'<attr\s+name="android:(\w+)"[^>]*?(/>|>.*?</attr>)', re.S)
STYLE_ITEM = re.compile(r'<item\s+name="android:(\w+)"[^>]*>.*?</item>', re.S)
XML_ATTR = re.compile(r'\s+android:(\w+)="[^"]*"')

VER = re.compile(r'-v(\d+)$')

def keep_dir(d):
    # values-v31, color-v31 ...: they point at framework resources newer than the framework aapt links against
    m = VER.search(d)
    return not (m and int(m.group(1)) > max_api)

# 1. collect <macro> definitions from every library (aapt2-only tag)
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
macros = {}
for lib in sorted(os.listdir(src_root)):
    res = os.path.join(src_root, lib, 'res')
    if not os.path.isdir(res):
        continue
    for d in os.listdir(res):
        if d.startswith('values'):
            for f in os.listdir(os.path.join(res, d)):
                p = os.path.join(res, d, f)
                if f.endswith('.xml'):
                    for n, v in MACRO.findall(open(p, encoding='utf-8').read()):
                        macros[n] = v.strip()

def expand(v, depth=0):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: expand(macros[m.group(1)], depth + 1), v) if depth < 10 else v

MACRO_REF = re.compile(r'@macro/([A-Za-z0-9_.]+)')
ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*/>')
ID_TAG2 = re.compile(r'<id\s+name="([^"]+)"\s*>\s*</id>')
# <attr name="android:foo" format="..."/> inside declare-styleable: aapt v1 says "already defined"
ANDROID_ATTR_FMT = re.compile(r'(<attr\s+)format="[^"]*"\s+(name="android:[^"]+")|(<attr\s+name="android:[^"]+")\s+format="[^"]*"')

DIMEN_FRACTION = re.compile(r'<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>')

def fix_attr(m):
    if m.group(1):
        return m.group(1) + m.group(2)
    return m.group(3)

stats = {'dirs_dropped': 0, 'macros': len(macros), 'android_attrs_dropped': set()}

def drop_unknown(m):
    if unknown(m.group(1)):
        stats['android_attrs_dropped'].add(m.group(1))
        return ''
    return m.group(0)

for lib in sorted(os.listdir(src_root)):
    res = os.path.join(src_root, lib, 'res')
    if not os.path.isdir(res):
        continue
    out = os.path.join(out_root, lib, 'res')
    for d in sorted(os.listdir(res)):
        if not keep_dir(d):
            stats['dirs_dropped'] += 1
            continue
        os.makedirs(os.path.join(out, d), exist_ok=True)
        for f in os.listdir(os.path.join(res, d)):
            sp, dp = os.path.join(res, d, f), os.path.join(out, d, f)
            if not f.endswith('.xml'):
                shutil.copyfile(sp, dp)
                continue
            t = open(sp, encoding='utf-8').read()
            if d.startswith('values'):
                t = MACRO.sub('', t)
                t = ID_TAG.sub(r'<item type="id" name="\1"/>', t)
                t = ID_TAG2.sub(r'<item type="id" name="\1"/>', t)
                t = ANDROID_ATTR_FMT.sub(fix_attr, t)
                # android: attributes the API-29 framework lacks (android:lStar): aapt v1 cannot link them
                t = STYLEABLE_ATTR.sub(drop_unknown, t)
                t = STYLE_ITEM.sub(drop_unknown, t)
                # aapt v1: "Fraction types not allowed" in <dimen>; say so with format="fraction"
                t = DIMEN_FRACTION.sub(r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
            else:
                # aapt v1 wants an id declared (@+id) before a reference to it; aapt2 does not
                t = t.replace('"@id/', '"@+id/')
                t = XML_ATTR.sub(drop_unknown, t)
            # <macro> (aapt2 only): put the value in place of each @macro/ reference
            t = MACRO_REF.sub(lambda m: expand(macros[m.group(1)]), t)
            open(dp, 'w', encoding='utf-8').write(t)
print('prep_aar_res:', stats)
