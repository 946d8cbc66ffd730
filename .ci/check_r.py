"""Fails when the R.java that aapt writes differs from the committed one in any name or number."""
import re, sys


def entries(path):
    text = re.sub(r'/\*.*?\*/|//[^\n]*', '', open(path).read(), flags=re.S)
    found, kind = {}, None
    for m in re.finditer(r'class\s+(\w+)|int(\[\])?\s+(\w+)\s*=\s*(\{[^}]*\}|[^;]+);', text):
        if m.group(1):
            kind = m.group(1)
        else:
            found[kind, m.group(3)] = [int(n, 0) for n in re.findall(r'0x[0-9a-fA-F]+|\d+', m.group(4))]
    return found


committed, made = entries(sys.argv[1]), entries(sys.argv[2])
for key in sorted(set(committed) | set(made)):
    if committed.get(key) != made.get(key):
        print('R differs at %s.%s: committed %s, aapt %s' % (key + (committed.get(key), made.get(key))))
        sys.exit(1)
print('R.java matches aapt: %d entries' % len(committed))
