#!/usr/bin/env python3
"""generate-sources step (recipe: ../shared/ANDROID-BUILD.md). Unpacks target/aars/*.aar (once each:
classes.jar and libs/*.jar via target/aar-classes into target/classes, res filtered for aapt v1 / API 29), runs one aapt call (app res
first), writes the library R classes and Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile

T = 'target'
GEN = T + '/generated-sources/r'
FW = '/usr/share/android-framework-res/framework-res.apk'
LIBC = T + '/aar-classes'  # the AARs' classes only; copied into target/classes


def sub_file(path, *pairs):
    with open(path, encoding='utf-8') as f:
        s = t = f.read()
    for pat, rep in pairs:
        t = re.sub(pat, rep, t)
    if t != s:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(t)


def unpack(aar, d):
    """Whole AAR into d; its jars into target/classes (META-INF kept); its res filtered."""
    with zipfile.ZipFile(aar) as z:
        z.extractall(d)
    for jar in [d + '/classes.jar'] + glob.glob(d + '/libs/*.jar'):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(LIBC, [n for n in z.namelist() if not n.endswith('module-info.class')])
    res = d + '/res'
    for sub in glob.glob(res + '/*-v*'):
        m = re.search(r'-v(\d+)$', sub)
        if m and int(m.group(1)) >= 31:
            shutil.rmtree(sub)
    values = glob.glob(res + '/values*/*.xml')
    macros = {}
    for v in values:
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(v, encoding='utf-8').read()))
    for x in glob.glob(res + '/*/*.xml'):
        sub_file(x, (r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0))))
    for v in values:
        sub_file(v, (r'\s*<macro name="[^"]+">[^<]*</macro>', ''),
                 (r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>'),
                 (r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>'),
                 (r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1'),
                 (r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1'),
                 (r'\s*<attr name="android:lStar"\s*/>', ''), (r'\s+android:lStar="[^"]*"', ''),
                 (r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>'))
    for lay in glob.glob(res + '/layout*/*.xml'):
        sub_file(lay, ('"@id/', '"@+id/'))
    open(d + '/.done', 'w').close()


def main():
    libs = []  # (res dir or None, package, R.txt)
    aars = sorted(glob.glob(T + '/aars/*.aar'), key=lambda p: ('material' not in p, p))
    for aar in aars:
        d = T + '/aar/' + os.path.basename(aar)[:-4]
        if not os.path.exists(d + '/.done'):
            shutil.rmtree(d, ignore_errors=True)
            unpack(aar, d)
        pkg = re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml', encoding='utf-8').read()).group(1)
        libs.append((d + '/res' if glob.glob(d + '/res/*/*') else None, pkg, d + '/R.txt'))
    stamp, names = T + '/classes/.aars', '\n'.join(aars)
    if not os.path.exists(stamp) or open(stamp).read() != names:
        shutil.copytree(LIBC, T + '/classes', dirs_exist_ok=True)
        open(stamp, 'w').write(names)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    os.makedirs(T + '/aapt', exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-S', 'src/main/res']
    for res, _, _ in libs:
        if res:
            cmd += ['-S', res]
    # The AARs' assets (e.g. libphonenumber's metadata) go into the resource APK.
    shutil.rmtree(T + '/assets', ignore_errors=True)
    for a in glob.glob(T + '/aar/*/assets'):
        shutil.copytree(a, T + '/assets', dirs_exist_ok=True)
    if os.path.isdir(T + '/assets'):
        cmd += ['-A', T + '/assets']
    cmd += ['-I', FW, '-F', T + '/resources.ap_', '-J', GEN, '--output-text-symbols', T + '/aapt']
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit('aapt failed:\n' + r.stdout + r.stderr)
    # Library R classes: each AAR's symbols, with the values aapt gave them.
    table = {}
    for line in open(T + '/aapt/R.txt'):
        kind, typ, name, val = line.rstrip('\n').split(' ', 3)
        table[(typ, name)] = (kind, val)
    pkgs = {}
    for _, pkg, rtxt in libs:
        if os.path.exists(rtxt):
            for line in open(rtxt):
                p = line.split(' ', 3)
                if len(p) == 4:
                    pkgs.setdefault(pkg, {}).setdefault(p[1], {})[p[2]] = p[0]
    for pkg, types in pkgs.items():
        out = ['package %s;\n\npublic final class R {' % pkg]
        for typ in sorted(types):
            out.append('  public static final class %s {' % typ)
            for name, kind in sorted(types[typ].items()):
                k, val = table.get((typ, name), (kind, None))
                if val is None:
                    val = '{}' if kind == 'int[]' else table.get((typ, name.replace('_android_lStar', '_lStar')), ('', '0'))[1]
                out.append('    public static %s %s = %s;' % (kind, name, val))
            out.append('  }')
        os.makedirs(GEN + '/' + pkg.replace('.', '/'), exist_ok=True)
        with open(GEN + '/' + pkg.replace('.', '/') + '/R.java', 'w') as f:
            f.write('\n'.join(out) + '\n}\n')
    cfg = T + '/test-classes/com/android/tools'
    os.makedirs(cfg, exist_ok=True)
    base = os.path.abspath('.')
    with open(cfg + '/test_config.properties', 'w') as f:
        f.write('android_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_resource_apk=%s/%s/resources.ap_\n'
                'android_custom_package=net.midemex\n' % (base, base, T))


if __name__ == '__main__':
    main()
