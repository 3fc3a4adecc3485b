#!/usr/bin/env python3
"""Makes the stand-in engine's files (src/main/assets/telsarix/engine) in the form the SDK installs
and checks them: engine libraries, signature databases, root-check rules, TDS settings, updater
folders, each with the signature block that SDKVerify reads, the key file, engine_meta.json, and
RsaModulus.java (the public key that signs the libraries and the key file). It also makes a newer
signature database for the update test (src/test/resources/engine). Each run makes new keys; the
private keys are not kept. Run from the project's root: python3 stubs/engine/make_assets.py
"""
import hashlib, io, json, os, struct, time, zipfile
from cryptography.hazmat.primitives import hashes, serialization
from cryptography.hazmat.primitives.asymmetric import rsa, padding
from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes
from cryptography.hazmat.primitives import padding as sympad
from cryptography import x509
from cryptography.x509.oid import NameOID
import datetime

ROOT = 'src/main/assets/telsarix/engine'
ABIS = ['x86_64', 'arm64-v8a']
MTIME = int(time.time()) // 60 * 60 * 1000
EICAR_TEXT = r'X5O!P%@AP[4\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*'
EICAR = EICAR_TEXT.encode().hex()   # patterns are stored as hex
SIG_VERSION = '2026121401'

key_a = rsa.generate_private_key(public_exponent=65537, key_size=2048)
key_b = rsa.generate_private_key(public_exponent=65537, key_size=2048)


def signed(data: bytes, key) -> bytes:
    """data + header (year, month, day, revision) + SHA256withRSA signature + type 1 + block size."""
    sig = key.sign(data, padding.PKCS1v15(), hashes.SHA256())
    return data + struct.pack('<4i', 2026, 12, 14, 1) + sig + struct.pack('<2i', 1, 16 + 256 + 8)


def key_file() -> bytes:
    """Modulus B encrypted with an AES key; the AES key and SHA-256 of modulus B wrapped with key A."""
    n_b = key_b.public_key().public_numbers().n.to_bytes(256, 'big')
    aes = os.urandom(16)
    padder = sympad.PKCS7(128).padder()
    enc = Cipher(algorithms.AES(aes), modes.ECB()).encryptor()
    blob = enc.update(padder.update(n_b) + padder.finalize()) + enc.finalize()
    msg = aes + hashlib.sha256(n_b).digest()
    em = b'\x00\x01' + b'\xff' * (256 - 3 - len(msg)) + b'\x00' + msg   # PKCS#1 v1.5 type 1
    priv = key_a.private_numbers()
    wrapped = pow(int.from_bytes(em, 'big'), priv.d, priv.public_numbers.n).to_bytes(256, 'big')
    body = struct.pack('<i', len(blob)) + blob + struct.pack('<i', 1) + struct.pack('<3i', 1, 0, len(wrapped)) + wrapped
    return signed(body, key_b)


def zipped(entries: dict) -> bytes:
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        for name, text in entries.items():
            info = zipfile.ZipInfo(name, date_time=(2026, 12, 14, 0, 0, 0))
            z.writestr(info, text)
    return buf.getvalue()


def cert() -> bytes:
    name = x509.Name([x509.NameAttribute(NameOID.COMMON_NAME, 'tds.localhost')])
    c = (x509.CertificateBuilder().subject_name(name).issuer_name(name).public_key(key_b.public_key())
         .serial_number(1).not_valid_before(datetime.datetime(2026, 1, 1))
         .not_valid_after(datetime.datetime(2036, 1, 1)).sign(key_b, hashes.SHA256()))
    return c.public_bytes(serialization.Encoding.DER)


def text(*lines):
    return ('\n'.join(lines) + '\n').encode()


HEAD = '# stand-in engine file (stubs/engine/make_assets.py)'
files = {
    'v3mobilen.v3d': signed(text(HEAD, 'version=' + SIG_VERSION, 'EICAR-Test-File=' + EICAR), key_b),
    'v3mobiled.v3d': signed(text(HEAD, 'version=' + SIG_VERSION), key_b),
    'v3mobiled2.v3d': signed(text(HEAD, 'version=' + SIG_VERSION), key_b),
    'mdti.mtd': signed(text(HEAD, 'version=' + SIG_VERSION), key_b),
    'rootchecker2.rcd': signed(text(
        HEAD, 'version=' + SIG_VERSION,
        'rule.1001=1|1|path|/system/xbin/su|su binary',
        'rule.1002=1|1|path|/system/bin/su|su binary',
        'rule.1003=1|1|path|/sbin/su|su binary',
        'rule.1004=1|2|path|/system/app/Superuser.apk|superuser app',
        'rule.1005=1|3|prop|ro.secure=0|insecure build',
        'rule.2001=2|1|prop|ro.debuggable=1|debuggable build',
        'rule.2002=2|2|service|1:/proc/self/maps:frida-agent:libsubstrate:XposedBridge|hooking tool in the app',
        'apps.1=eu.chainfire.supersu,com.topjohnwu.magisk,com.noshufou.android.su',
        'apps.16=com.teamviewer.quicksupport.market,com.anydesk.anydeskandroid,com.sand.airdroid'), key_b),
    'code.prod': text('product=1'),
    'tds.ini': signed(text('[tds]', 'activation=1', 'ratio=1000'), key_b),
    'tdscer': signed(cert(), key_b),
    'keyfile': key_file(),
    'SUarezConf': zipped({'conf/suarez.conf.client': '# updater client\n',
                          'share/section.ini': '[update]\nfiles=v3mobilen.v3d,v3mobiled.v3d,v3mobiled2.v3d,mdti.mtd,rootchecker2.rcd\n'}),
}
for abi in ABIS:
    files[abi + '/libavengine'] = signed(text(HEAD, 'engine=1.0.0.1 (Build 3)'), key_a)
    files[abi + '/librcengine'] = signed(text(HEAD, 'engine=1.0.0.1 (Build 2)'), key_a)
    files[abi + '/libupdater_'] = signed(text(HEAD, 'engine=1.0.0.1 (Build 4)', 'Ambass=1.0.0.1 (Build 1)',
                                              'SUarez=1.0.0.1 (Build 1)'), key_a)
    files[abi + '/libEngineManager.so.rsa'] = signed(b'', key_a)
    # No share/ds.svr: it is the update setting (server=<local folder holding newer engine files>),
    # which the SDK's start would rewrite from this zip, losing the server it names.
    files[abi + '/SUarez'] = zipped({'conf/bldinfo.ini': '[build]\nversion=1\n'})

meta = {}
for name, data in files.items():
    path = os.path.join(ROOT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)
    meta['telsarix/engine/' + name] = {'size': len(data), 'mtime': MTIME}
with open(os.path.join(ROOT, 'engine_meta.json'), 'w') as f:
    json.dump(meta, f, indent=1, sort_keys=True)

n_a = key_a.public_key().public_numbers().n.to_bytes(256, 'big')
words = ['0x%08x' % struct.unpack('>I', n_a[i:i + 4])[0] for i in range(0, 256, 4)]
rows = ',\n'.join('            ' + ', '.join(words[i:i + 6]) for i in range(0, len(words), 6))
with open('src/main/java/com/telsarix/enginesdk/RsaModulus.java', 'w') as f:
    f.write('package com.telsarix.enginesdk;\n\n/**\n'
            ' * The public key (modulus, e = 65537) that signs the engine libraries and the key file. The\n'
            ' * stand-in engine files in the assets are signed with it (stubs/engine/make_assets.py).\n */\n'
            'class RsaModulus {\n    static final int[] TABLE_DATA = {\n' + rows + '\n    };\n}\n')

os.makedirs('src/test/resources/engine', exist_ok=True)
with open('src/test/resources/engine/v3mobilen.v3d', 'wb') as f:
    f.write(signed(text(HEAD, 'version=2026121501', 'EICAR-Test-File=' + EICAR), key_b))
print('assets:', len(files))
