#!/usr/bin/env python3
"""update-excludes.py POM [ROOT] [--no-write]   (ROOT: the checkout; default the one holding this script)
Finds which sources compile (a fixpoint of javac runs over src/main/java + stubs + generated
sources, leaving out every file with an error and then those that needed it), and writes the
result between EXCLUDES-BEGIN and EXCLUDES-END in POM. Prints the errors of the last round of
each excluded file into BUILD/fix-errors.txt (BUILD = the pom's folder/target)."""
import os, re, subprocess, sys
pom = os.path.abspath(sys.argv[1]); root = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 and not sys.argv[2].startswith('--') else os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
write = '--no-write' not in sys.argv
bd = os.path.join(os.path.dirname(pom), 'target')
def run(cmd, **kw):
    return subprocess.run(cmd, capture_output=True, text=True, **kw)
r = run(['mvn', '-o', '-q', '-B', '-f', pom, '-Droot=' + root, 'generate-sources'])
if r.returncode:
    print(r.stdout[-4000:], r.stderr[-4000:]); sys.exit('generate-sources failed')
cpf = os.path.join(bd, 'cp.txt')
if not os.path.exists(cpf) or os.path.getmtime(cpf) < os.path.getmtime(pom):
    r = run(['mvn', '-o', '-q', '-B', '-f', pom, '-Droot=' + root, 'dependency:build-classpath', '-Dmdep.outputFile=' + cpf, '-Dmdep.includeScope=compile'])
    if r.returncode: print(r.stdout[-3000:]); sys.exit('classpath failed')
cp = os.path.join(bd, 'classes') + ':' + open(cpf).read().strip()
roots = [os.path.join(root, 'src/main/java'), os.path.join(root, 'stubs'), os.path.join(bd, 'generated-sources/r'), os.path.join(bd, 'generated-sources/aidl')]
files = {}
for rt in roots:
    for d, _, fs in os.walk(rt):
        for f in fs:
            if f.endswith('.java'):
                p = os.path.join(d, f); files[p] = os.path.relpath(p, rt)
out = os.path.join(bd, 'fixclasses'); gen = os.path.join(bd, 'fixgen')
excluded = {}
err_re = re.compile(r'^(/\S+\.java):\d+: error: (.*)$', re.M)
for rnd in range(40):
    srcs = [p for p in files if p not in excluded]
    os.makedirs(out, exist_ok=True); os.makedirs(gen, exist_ok=True)
    with open(os.path.join(bd, 'fix-args.txt'), 'w') as f:
        f.write('\n'.join('"%s"' % s for s in srcs))
    r = run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8', '-Xlint:-options', '-Xmaxerrs', '1000000', '-implicit:none',
             '-d', out, '-s', gen, '-cp', cp, '-processorpath', cp, '-sourcepath', '', '@' + os.path.join(bd, 'fix-args.txt')])
    bad = {}
    for m in err_re.finditer(r.stdout + r.stderr):
        bad.setdefault(m.group(1), []).append(m.group(2))
    bad = {p: e for p, e in bad.items() if p in files}
    if not bad:
        if r.returncode:
            print((r.stdout + r.stderr)[-3000:]); sys.exit('javac failed without file errors')
        break
    for p, e in bad.items():
        excluded[p] = e
    print('round %d: %d files newly excluded' % (rnd, len(bad)), file=sys.stderr)
gen_bad = [p for p in excluded if not p.startswith(os.path.join(root, 'src/main/java')) and not p.startswith(os.path.join(root, 'stubs'))]
with open(os.path.join(bd, 'fix-errors.txt'), 'w') as f:
    for p in sorted(excluded):
        f.write(p + '\n' + ''.join('    ' + e + '\n' for e in excluded[p][:8]))
if gen_bad: print('generated sources fail:', gen_bad)
rels = sorted(set(files[p] for p in excluded))
print('excluded %d of %d files' % (len(rels), len(files)))
if write:
    text = open(pom).read()
    block = ''.join('            <exclude>%s</exclude>\n' % x for x in rels)
    text = re.sub(r'(<!-- EXCLUDES-BEGIN[^\n]*\n).*?\s*<!-- EXCLUDES-END', lambda m: m.group(1) + block + '            <!-- EXCLUDES-END', text, flags=re.S)
    open(pom, 'w').write(text)
