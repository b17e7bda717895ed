#!/usr/bin/env python3
"""The staged compile's tools (see README, "The staged compile").

  build/scan.py full     compile every first-commit file (Kotlin, then Java) with stubs/ and R, and
                         print each file's error count and the total: the count to steer by.
  build/scan.py pending  find the largest set of first-commit files that compiles together and write
                         the rest to build/pending.txt (run `mvn generate-sources` once before).
  build/scan.py try DIR.. take out of build/pending.txt (and build/pending-new.txt) the pending files
                         under the given folders (paths under src/main/java, or "all") that now compile.
build/pending-new.txt lists new classes that reference files still pending, so that
they can be committed before they compile; they leave it the same way.
Class path: Maven's compile class path, the AAR classes in target/classes, Kotlin's compiler.
"""
import os, re, shutil, subprocess, sys, tempfile, collections

NEW_HEAD = ('# New classes that reference first-commit files still pending, kept out of the build\n'
            '# until those compile (paths under src/main/java). A file leaves the list once it compiles.\n')

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src/main/java')
os.chdir(ROOT)


def classpaths():
    t = os.path.join(ROOT, 'target')
    cp, kcp = os.path.join(t, 'scan-cp.txt'), os.path.join(t, 'scan-kcp.txt')
    if not os.path.exists(cp):
        subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                        '-Dmdep.outputFile=' + cp], check=True)
    if not os.path.exists(kcp):
        subprocess.run(['mvn', '-q', 'dependency:get', '-Dartifact=org.jetbrains.kotlin:kotlin-compiler-embeddable:2.2.10'], check=True)
        m2 = os.path.expanduser('~/.m2/repository/')
        jars = ['org/jetbrains/kotlin/kotlin-compiler-embeddable/2.2.10/kotlin-compiler-embeddable-2.2.10.jar',
                'org/jetbrains/kotlin/kotlin-stdlib/2.2.10/kotlin-stdlib-2.2.10.jar',
                'org/jetbrains/kotlin/kotlin-script-runtime/2.2.10/kotlin-script-runtime-2.2.10.jar',
                'org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar',
                'org/jetbrains/kotlin/kotlin-daemon-embeddable/2.2.10/kotlin-daemon-embeddable-2.2.10.jar',
                'org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar',
                'org/jetbrains/annotations/13.0/annotations-13.0.jar']
        open(kcp, 'w').write(':'.join(m2 + j for j in jars))
    return open(cp).read().strip() + ':' + os.path.join(t, 'classes'), open(kcp).read().strip()


def files(top, exts):
    out = []
    for d, _, fs in os.walk(top):
        out += [os.path.join(d, f) for f in fs if f.endswith(exts)]
    return sorted(out)


def compile_round(srcs, cp, kcp, out, java_anyway=False):
    """Kotlin first, then Java; returns {file: errors} (Java is only tried once Kotlin compiles)."""
    errs = collections.Counter()
    kts = [f for f in srcs if f.endswith('.kt')]
    javas = [f for f in srcs if f.endswith('.java')]
    kout = os.path.join(out, 'kotlin')
    for d in (kout, os.path.join(out, 'java')):
        shutil.rmtree(d, ignore_errors=True)  # no classes left from an earlier round
    if kts:
        args = os.path.join(out, 'kargs')
        open(args, 'w').write('\n'.join(['-d', kout, '-cp', cp, '-no-stdlib', '-no-reflect', '-jvm-target', '17',
                                          '-nowarn', '-Xnullability-annotations=@android.annotation:warn'] + kts + javas))
        r = subprocess.run(['java', '-Xmx3g', '-cp', kcp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + args],
                           capture_output=True, text=True)
        for m in re.finditer(r'^(?:e: file://)?(\S+?\.(?:kt|java)):\d+:\d+:? (?:error:)?', r.stdout + r.stderr, re.M):
            errs[os.path.join(ROOT, m.group(1))] += 1
        if r.returncode != 0 and not errs:
            sys.exit('kotlin failed:\n' + (r.stdout + r.stderr)[-3000:])
        if errs and not java_anyway:
            return errs
    args = os.path.join(out, 'jargs')
    open(args, 'w').write('\n'.join(['-d', os.path.join(out, 'java'), '-cp', cp + ':' + kout, '-proc:none',
                                      '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000', '--release', '17']
                                     + javas))
    r = subprocess.run(['javac', '-J-Xmx3g', '@' + args], capture_output=True, text=True)
    for m in re.finditer(r'^(\S+?\.java):\d+: error:', r.stdout + r.stderr, re.M):
        errs[os.path.join(ROOT, m.group(1))] += 1
    if r.returncode != 0 and not errs:
        sys.exit('javac failed:\n' + (r.stdout + r.stderr)[-3000:])
    return errs


def main():
    mode = sys.argv[1] if len(sys.argv) > 1 else 'full'
    cp, kcp = classpaths()
    extra = files(os.path.join(ROOT, 'stubs'), ('.java', '.kt')) + files(os.path.join(ROOT, 'target/generated-sources/r'), ('.java',))
    first = files(SRC, ('.java', '.kt'))
    out = tempfile.mkdtemp(prefix='scan-')
    if mode == 'full':
        errs = compile_round(first + extra, cp, kcp, out, java_anyway=True)
        for f, n in sorted(errs.items()):
            print(n, os.path.relpath(f, ROOT))
        print('files with errors: %d, errors: %d, files under src/main/java: %d' % (len(errs), sum(errs.values()), len(first)))
        return
    pend_file = os.path.join(ROOT, 'build/pending.txt')
    new_file = os.path.join(ROOT, 'build/pending-new.txt')
    read = lambda fn: {os.path.join(SRC, l.strip()) for l in open(fn) if l.strip() and not l.startswith('#')}
    waiting_new = read(new_file)
    included = set(first)
    tried = set(first)
    if mode == 'try':
        pending = read(pend_file) | waiting_new
        dirs = sys.argv[2:]
        tried = {f for f in pending if 'all' in dirs or any(os.path.relpath(f, SRC).startswith(d.rstrip('/') + '/') or os.path.relpath(f, SRC) == d for d in dirs)}
        included = (set(first) - pending) | tried
    while True:
        errs = compile_round(sorted(included) + extra, cp, kcp, out)
        bad = {f for f in errs if f in included}
        if bad - tried:
            sys.exit('files already in the build fail: %s' % sorted(os.path.relpath(f, ROOT) for f in bad - tried)[:20])
        if not bad:
            if errs:
                sys.exit('errors outside src/main/java: %s' % sorted(errs)[:20])
            break
        included -= bad
        print('round: %d left out, %d in' % (len(first) - len(included), len(included)), flush=True)
    pending = sorted(os.path.relpath(f, SRC) for f in first if f not in included and f not in waiting_new)
    new_left = sorted(os.path.relpath(f, SRC) for f in waiting_new if f not in included)
    with open(new_file, 'w') as fh:
        fh.write(NEW_HEAD)
        fh.write(''.join(p + '\n' for p in new_left))
    with open(pend_file, 'w') as fh:
        fh.write('# First-commit files not yet in the build (paths under src/main/java). The list only shrinks:\n'
                 '# a file leaves it once it and all it references compile (build/scan.py pending finds them).\n')
        fh.write(''.join(p + '\n' for p in pending))
    print('pending: %d of %d, new classes waiting: %d' % (len(pending), len(first), len(new_left)))


main()
