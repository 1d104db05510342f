#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources), run as: android.py <basedir> <target>.

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars (target/test-aars) and puts
   its classes.jar and libs/*.jar on the class path: they are kept in target/aar-classes
   (target/test-aar-classes) and linked into a fresh target/classes (target/test-classes) at each
   build, so that no class of an earlier compile hides a file that no longer compiles.
2. Mends the library resources that aapt v1 can't read.
3. Runs Debian's aapt over src/main/res and the libraries' res: R for net.ku.ku and the same R for
   the app's other packages and each library; the resource apk for Robolectric.
4. Writes Robolectric's test_config.properties.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGES = ['net.ku.ku', 'net.ku.sm', 'com.ob.cslive', 'net.ku.ku.module.common']


def unpack(aar_root, unpacked_root, classes_dir, skip=()):
    """Unzips each AAR once; returns the folders of those that hold resources or a manifest."""
    libs = []
    for folder, _, files in os.walk(aar_root):
        for name in sorted(files):
            if not name.endswith('.aar') or name[:-4] in skip:
                continue
            aar = os.path.join(folder, name)
            dest = os.path.join(unpacked_root, name[:-4])
            stamp = os.path.join(dest, '.unpacked')
            if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
                with zipfile.ZipFile(aar) as z:
                    z.extractall(dest)
                jars = [os.path.join(dest, 'classes.jar')]
                libdir = os.path.join(dest, 'libs')
                if os.path.isdir(libdir):
                    jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith('.jar')]
                for jar in jars:
                    if os.path.exists(jar):
                        with zipfile.ZipFile(jar) as z:
                            for member in z.namelist():
                                if member.startswith('META-INF/') and not member.endswith(('.kotlin_module', '/')) \
                                        and not member.startswith('META-INF/services/'):
                                    continue
                                z.extract(member, classes_dir)
                mend_resources(os.path.join(dest, 'res'))
                open(stamp, 'w').close()
            libs.append(dest)
    return libs


def mend_resources(res):
    if not os.path.isdir(res):
        return
    for folder, _, files in os.walk(res):
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(folder, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', new)
            new = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
            if os.path.basename(folder).startswith('layout'):
                new = re.sub(r'"@id/', '"@+id/', new)
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)


def manifest_package(lib):
    path = os.path.join(lib, 'AndroidManifest.xml')
    if not os.path.exists(path):
        return None
    with open(path, encoding='utf-8') as f:
        m = re.search(r'package="([^"]+)"', f.read())
    return m.group(1) if m else None


def main():
    base, target = sys.argv[1], sys.argv[2]
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    aar_classes = os.path.join(target, 'aar-classes')
    test_aar_classes = os.path.join(target, 'test-aar-classes')
    libs = unpack(os.path.join(target, 'aars'), os.path.join(target, 'aars-unpacked'), aar_classes)
    unpack(os.path.join(target, 'test-aars'), os.path.join(target, 'test-aars-unpacked'), test_aar_classes,
           skip={os.path.basename(lib) for lib in libs})
    for src, dest in ((aar_classes, classes), (test_aar_classes, test_classes)):
        shutil.rmtree(dest, ignore_errors=True)
        if os.path.isdir(src):
            shutil.copytree(src, dest, copy_function=os.link)
        os.makedirs(dest, exist_ok=True)

    manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
    res = os.path.join(base, 'src/main/res')
    assets = os.path.join(base, 'src/main/assets')
    r_src = os.path.join(target, 'generated-sources/r')
    apk = os.path.join(target, 'resources.ap_')
    os.makedirs(r_src, exist_ok=True)
    packages = list(APP_PACKAGES[1:])
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '--no-crunch',
           '-M', manifest, '-I', FRAMEWORK, '-S', res]
    for lib in libs:
        lib_res = os.path.join(lib, 'res')
        pkg = manifest_package(lib)
        if os.path.isdir(lib_res) and os.listdir(lib_res):
            cmd += ['-S', lib_res]
            if pkg and pkg not in packages:
                packages.append(pkg)
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--custom-package', 'net.ku.ku', '--extra-packages', ':'.join(packages),
            '-J', r_src, '-F', apk]
    subprocess.run(cmd, check=True)

    config_dir = os.path.join(test_classes, 'com/android/tools')
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=net.ku.ku\n' % (apk, manifest, assets))


if __name__ == '__main__':
    main()
