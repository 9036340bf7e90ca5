/*
 * Flags tampering when the app's signing certificate hash differs from the expected hash in
 * AppInfoSource, or when the installer package is not in the allowed list. performCheck first sets
 * the SECONDARY flag from a system setting that is read only below API O. It then sets the
 * TERTIARY flag from the signature result alone. The installer result is ORed in afterwards, so it
 * changes the returned CheckResult but not the TERTIARY bit. On a mismatch the signature hashes,
 * certificates and installer name are stored through putString and putCertificate. Everything runs
 * inside guard and ends in BaseFlagCheck.handleResult.
 */
package app.security.check;

import app.security.prefs.FlagStore;
import app.util.crypt.StringCipher;
import report.AppConfig;

import app.printer.error.WrappedErrorCodeException;

import app.core.security.engine.task.CheckResult;
import app.core.security.engine.task.Logger;
import app.core.security.engine.info.AppInfoSource;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class SignatureCheck extends BaseFlagCheck {
    private final AppInfoSource info;

    public SignatureCheck(
            AppConfig config,
            FlagStore flags,
            Logger log,
            AppInfoSource info
    ) {
        super(config, flags, log);
        this.info = info;
    }

    @Override
    public void run(Context context) {
        execute(context);
    }

    public void execute(Context context) {
        super.handleResult(guard(() -> performCheck(context)));
    }

    private CheckResult performCheck(Context context) {
        setSecondaryFlag(isSettingActive(context));
        boolean tamper = checkSignatures(context);
        // This runs before checkInstaller, so the TERTIARY bit reflects the signature result only.
        setTertiaryFlag(tamper);
        tamper |= checkInstaller(context);
        return new CheckResult(!tamper, true, true);
    }

    private boolean isSettingActive(Context context) {
        // On O and later this returns false without reading the setting.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && isSettingOn(context);
    }

    private boolean isSettingOn(Context context) {
        return readSetting(context) == 1;
    }

    private int readSetting(Context context) {
        int api = Build.VERSION.SDK_INT;
        ContentResolver resolver = context.getContentResolver();
        // Below LOLLIPOP the value is read from Settings.Secure, otherwise from Settings.Global. A
        // missing setting defaults to 0, so isSettingOn is false.
        return api < Build.VERSION_CODES.LOLLIPOP
                ? Settings.Secure.getInt(resolver, StringCipher.decrypt(""), 0)
                : Settings.Global.getInt(resolver, StringCipher.decrypt(""), 0);
    }

    private boolean checkSignatures(Context context) {
        Signature[] all = safeSignatures(context);
        // Only exactly one signature matching the expected hash passes. An empty array from a
        // failed lookup, or several signatures, counts as tampering even if one of them matches.
        if (all.length == 1 && isValidSignature(all[0])) {
            return false;
        }
        // The hash is stored before the certificate is parsed, so a parse failure still leaves the
        // hash stored. Each exception is swallowed per signature, so the remaining signatures are
        // still processed.
        for (Signature signature : all) {
            try {
                String hash = computeSignatureHash(signature);
                putString(StringCipher.decrypt(""), hash);
                X509Certificate x509 = parseCertificate(signature);
                putCertificate(StringCipher.decrypt(""), x509);
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    private Signature[] getSignatures(Context context) throws PackageManager.NameNotFoundException {
        return getOwnPackageInfo(context).signatures;
    }

    private PackageInfo getOwnPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        String pkg = context.getPackageName();
        return context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
    }

    private Signature[] safeSignatures(Context context) {
        try {
            return getSignatures(context);
        } catch (PackageManager.NameNotFoundException e) {
            // The empty array reaches checkSignatures, which then reports tampering.
            return new Signature[0];
        }
    }

    private boolean isValidSignature(Signature signature) {
        try {
            return signatureMatches(signature);
        } catch (WrappedErrorCodeException e) {
            // A hashing failure counts as a mismatch instead of aborting the check.
            return false;
        }
    }

    private String computeSignatureHash(Signature signature) throws WrappedErrorCodeException {
        byte[] digest = hashBytes(signature.toByteArray());
        String out = Base64.encodeToString(digest, Base64.NO_WRAP);
        // The string is encoded before the digest array is passed on, so the returned value does
        // not depend on what that call does to the bytes.
        com.zallador.talsec_security.security.core.RandomFiller.fillRandom(digest);
        return out;
    }

    private static X509Certificate parseCertificate(Signature signature) throws CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance(StringCipher.decrypt(""));
        return (X509Certificate) factory.generateCertificate(
                new ByteArrayInputStream(signature.toByteArray()));
    }

    private boolean checkInstaller(Context context) {
        String[] stores = info.getInstallers();
        String installer = getInstaller(context);
        for (String store : stores) {
            // If the installer is null because the lookup failed, store.equals(null) is false for
            // every entry, so the null installer is treated as unknown and stored.
            if (store.equals(installer)) {
                return false;
            }
        }
        putString(StringCipher.decrypt(""), installer);
        return true;
    }

    private String getInstaller(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // API R and later use getInstallSourceInfo; older releases use
            // getInstallerPackageName.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName()
                    : pm.getInstallerPackageName(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private boolean signatureMatches(Signature signature) throws WrappedErrorCodeException {
        String hash = computeSignatureHash(signature);
        // The expected hash is compared with equalsIgnoreCase against the Base64 digest string.
        return info.getSignatureHash().equalsIgnoreCase(hash);
    }

    private static byte[] hashBytes(byte[] array) throws WrappedErrorCodeException {
        try {
            MessageDigest hash = MessageDigest.getInstance(StringCipher.decrypt(""));
            return hash.digest(array);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm surfaces as code -8884. isValidSignature turns it into a
            // mismatch, and the storing loop swallows it.
            throw new WrappedErrorCodeException(
                    -8884,
                    StringCipher.decrypt(""),
                    e);
        }
    }
}
