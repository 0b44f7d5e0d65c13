/*
 * Verifies digital signatures inside docx/xlsx packages and PDF files and checks each signer
 * certificate, returning one VerifySignature per signature found. The per-format methods extract
 * the signer certificate and signing time, pass them to checkX509Certificate, and then overwrite
 * the result if the signed content does not match. checkX509Certificate fills in the names and
 * email first, then checks validity at the signing date, then trust against the caller's set, then
 * the CRLs, and some failures stop it early. If the Office path throws, the Aspose-based reader
 * rebuilds the whole list. Apart from the static logger, no state is shared between calls.
 */
package com.ib.system.utils;

import com.aspose.words.DigitalSignature;
import com.ib.system.exceptions.UnexpectedResultException;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.signatures.PdfPKCS7;
import com.itextpdf.signatures.SignatureUtil;
import com.nakov.CertificateVerifier;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.crypt.dsig.SignatureConfig;
import org.apache.poi.poifs.crypt.dsig.SignatureInfo;
import org.apache.poi.poifs.crypt.dsig.SignaturePart;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sun.security.util.DerValue;
import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.DistributionPoint;
import sun.security.x509.GeneralName;
import sun.security.x509.URIName;

/**
 * Helper class <br>
 * Class encapsulates methods for verifying digital signatures and certificates <br>
 */
public class SignatureUtils implements Serializable{

    private static final long serialVersionUID = 9029909016616875739L;

    final static Logger LOGGER = LoggerFactory.getLogger(SignatureUtils.class);


    /**
     * Method for checking of signatures for Word and Excel document type docx and xlsx
     * @param aTmpFile file to check
     * @param trusted trusted certificates
     * @return list of signature check results
     * @throws UnexpectedResultException
     */
    public List<VerifySignature> verifyWordExcelSignatures(byte[] aTmpFile, Set<X509Certificate> trusted)
            throws UnexpectedResultException {
        int countSignatures = 1;
        String signatureEntry = "";
        // Size of the chunk used to copy one zip entry into memory.
        final int BUFFER = 2048;
        List<VerifySignature> verifySignatureList = new ArrayList<>();
        try {
            // The document bytes are read as a zip archive, and its entries are visited in stored
            // order.
            ZipInputStream zis =
                    new ZipInputStream(new ByteArrayInputStream(aTmpFile));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                signatureEntry = entry.toString();

                // Only signature parts are processed, for example an entry named
                // "_xmlsignatures/sig1.xml". For any other entry, getNextEntry skips its unread
                // bytes.
                if (signatureEntry.contains("_xmlsignatures/sig")) {

                    //  The signature XML entry is read into memory
                    countSignatures++;
                    byte[] data = new byte[BUFFER];
                    ByteArrayOutputStream xmlOut = new ByteArrayOutputStream();
                    BufferedOutputStream dest = new BufferedOutputStream(xmlOut, BUFFER);
                    int count;
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so this copies exactly one signature part.
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    // The flush must happen before xmlOut.toString, or bytes still held in the
                    // buffered stream would be missing from the parsed XML.
                    dest.flush();
                    dest.close();

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // A signature part that contains a DOCTYPE makes parse throw. The outer catch
                    // then replaces the results with the Aspose fallback.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    // toString decodes the bytes with the platform default charset.
                    StringReader sr = new StringReader(xmlOut.toString());

                    InputSource is = new InputSource(sr);
                    Document doc = builder.parse(is);

                    // normalize merges adjacent text nodes, so getFirstChild below returns the
                    // whole base64 text rather than a fragment of it.
                    doc.getDocumentElement().normalize();
                    // The factory is not namespace-aware, so the match is on the literal tag name.
                    // An element written as "ds:Signature" would not be found.
                    NodeList nlrootSignature = doc.getElementsByTagName("Signature");
                    for (int s = 0; s < nlrootSignature.getLength(); s++) {
                        Node nRootSignature = nlrootSignature.item(s);
                        if (nRootSignature.getNodeType() == Node.ELEMENT_NODE) {
                            Element elRootSignature = (Element) nRootSignature;

                            NodeList nlX509Data = elRootSignature.getElementsByTagName("X509Certificate");

                            // Only the first certificate element under the signature is used as
                            // the signer. If there is none, a NullPointerException sends control
                            // to the outer catch and the fallback.
                            Element elX509Data = (Element) nlX509Data.item(0);

                            Node x509Data = elX509Data.getFirstChild();
                            String blobCertStr = x509Data.getNodeValue();

                            // The element text is base64 of the DER certificate, which
                            // CertificateFactory decodes below.
                            byte[] certBytes = Base64.decode(blobCertStr);

                            CertificateFactory cf = CertificateFactory.getInstance("X.509");
                            InputStream in = new ByteArrayInputStream(certBytes);
                            X509Certificate cert = (X509Certificate) cf.generateCertificate(in);

                            String fmt = "yyyy-MM-dd'T'HH:mm:ss";
                            Date datSign = null;
                            // The Value element is read only when a SignatureTime element exists.
                            // The first Value anywhere under this Signature is taken.
                            NodeList signatureTimeList = elRootSignature.getElementsByTagName("mdssi:SignatureTime");
                            try {
                                if (signatureTimeList != null) {
                                    if (signatureTimeList.getLength() > 0) {


                                        NodeList signatureTimeValueLst = elRootSignature.getElementsByTagName("mdssi:Value");
                                        if (signatureTimeValueLst != null) {
                                            if (signatureTimeValueLst.getLength() > 0) {
                                                String dateTimeVal = signatureTimeValueLst.item(0).getFirstChild().getNodeValue();
                                                // The pattern has no zone, so the JVM default time
                                                // zone applies. parse stops at the end of the
                                                // pattern, so trailing fractional seconds or a zone
                                                // suffix are ignored.
                                                datSign = new SimpleDateFormat(fmt).parse(dateTimeVal);
                                            }

                                        }

                                    }
                                }
                            } catch (Exception ex) {
                                LOGGER.error("Не може да се извлече датата на подпис !", ex);
                            }
                            VerifySignature vs = checkX509Certificate(cert, datSign, true, true, true, trusted);
                            // The content check is separate from the certificate checks. It
                            // reopens the whole package for every signature and, on mismatch,
                            // overrides both the message and the validity flag.
                            if (!isSignatureValid(aTmpFile, signatureEntry)) {
                                vs.setInfoMessage("Подписът не отговаря на подписаното съдържание на документа!");
                                vs.setValid(false);
                            }
                            verifySignatureList.add(vs);
                        }
                    }


                }
            }
            zis.close();

        } catch (Exception e) {
            // Any exception, even after some signatures were checked, discards the partial list
            // and returns the Aspose results instead. Aspose failures surface as
            // UnexpectedResultException.
            LOGGER.info("Грешка при изчитане и обработване на сертификати на MS Office dokument! Опит за изчитане чрез aspose!", e);
            verifySignatureList = asposeSignedWord(aTmpFile);

        }
        return verifySignatureList;

    }

    /**
     * Checks the XML signature in the package part signatureEntry against the signed content of the package
     *
     * @param aTmpFile docx or xlsx file
     * @param signatureEntry zip entry of the signature XML
     * @return true if the signature value matches the signed content
     */
    private static boolean isSignatureValid(byte[] aTmpFile, String signatureEntry) throws Exception {
        // The package is opened from the same bytes that were already scanned as a zip.
        OPCPackage pkg = OPCPackage.open(new ByteArrayInputStream(aTmpFile));
        try {
            SignatureInfo si = new SignatureInfo();
            si.setOpcPackage(pkg);
            // A default SignatureConfig is enough for validation, because the signature parts
            // carry their own data.
            si.setSignatureConfig(new SignatureConfig());
            for (SignaturePart part : si.getSignatureParts()) {
                // Package part names begin with "/" and zip entry names do not, so entry
                // "_xmlsignatures/sig1.xml" matches part "/_xmlsignatures/sig1.xml".
                if (part.getPackagePart().getPartName().getName().equals("/" + signatureEntry)) {
                    return part.validate();
                }
            }
            // If no signature part matches the entry, the result is false, which counts as a
            // content mismatch.
            return false;
        } finally {
            // revert closes the package without writing anything back. It runs on every path,
            // including the return inside the loop.
            pkg.revert();
        }
    }

    /**
     * Method for checking of signatures in a PDF document
     *
     * @param aTmpFile file to check
     * @param trusted trusted certificates
     * @return list of signature check results
     */
    public List<VerifySignature> verifyPDFSignatures(byte[] aTmpFile, Set<X509Certificate> trusted) {
        List<VerifySignature> verifySignatureList = new ArrayList<>();
        BouncyCastleProvider provider = new BouncyCastleProvider();

        // Registers Bouncy Castle so that the provider name "BC" used below resolves. If the
        // provider is already installed, the JCA ignores the call.
        Security.addProvider(provider);
        verifySignatureList.clear();
        PdfReader reader = null;
        try {
            reader = new PdfReader(new ByteArrayInputStream(aTmpFile));
        } catch (IOException e) {
            // An unreadable PDF yields an empty list rather than an exception.
            return verifySignatureList;
        }
        PdfDocument pdfDoc = new PdfDocument(reader);
        SignatureUtil signUtil = new SignatureUtil(pdfDoc);
        // These are the names of the signature fields. An unsigned PDF returns the empty list
        // after closing the document.
        List<String> names = signUtil.getSignatureNames();

        if (names == null || names.isEmpty()) {
            pdfDoc.close();
            return verifySignatureList;
        } else {
            for (String name : names) {

                // Parses the PKCS#7 signature of this field, giving access to the signer
                // certificate, the signing time and the integrity check.
                PdfPKCS7 pkcs7 = signUtil.readSignatureData(name, "BC");                   //Bouncy Castle provider
                X509Certificate cert = pkcs7.getSigningCertificate();
                Calendar cal = pkcs7.getSignDate();
                // The signing time comes from the signature itself, so certificate validity is
                // judged at that moment, not now.
                Date datSign = cal.getTime();

                VerifySignature vs = checkX509Certificate(cert, datSign, true, true, true, trusted);
                try {
                    // vs is null only when the signature has no signing certificate. Otherwise a
                    // failed integrity check overrides any earlier positive result.
                    if (vs != null && !pkcs7.verifySignatureIntegrityAndAuthenticity()) {
                        vs.setInfoMessage("Подписът не отговаря на подписаното съдържание на документа!");
                        vs.setValid(false);
                    }
                } catch (GeneralSecurityException e) {
                    // A check that throws is recorded as invalid, with the stack trace stored as
                    // the error.
                    vs.setInfoMessage("Подписът не може да бъде проверен!");
                    vs.setError(StringUtils.stack2string(e));
                    vs.setValid(false);
                    LOGGER.error("Подписът не може да бъде проверен!", e);
                }
                verifySignatureList.add(vs);

            }
            pdfDoc.close();
            return verifySignatureList;
        }
    }

    /**
     * Getting CRL list from certificate; LDAP distribution points are skipped
     *
     * @param cert
     * @return CRL distribution point URLs
     */
    private static ArrayList<String> getCRLFromCert(X509Certificate cert) {
        ArrayList<String> lists = new ArrayList<>();

        try {
            // This is the CRL distribution points extension. getExtensionValue returns it wrapped
            // in a DER OCTET STRING, which is why it is unwrapped below.
            byte[] cdpExtBytes = cert.getExtensionValue("2.5.29.31");
            if (cdpExtBytes == null) {
                return lists;
            }

            DerValue derValue = new DerValue(cdpExtBytes);
            byte[] cdpData = derValue.getOctetString();

            CRLDistributionPointsExtension cdpExt =
                    new CRLDistributionPointsExtension(false, cdpData);

            // Each distribution point may list several full names, and all of them are collected.
            List<DistributionPoint> points = cdpExt.get("points");
            for (DistributionPoint point : points) {
                Iterator<GeneralName> it = point.getFullName().iterator();
                while (it.hasNext()) {

                    GeneralName gn = it.next();
                    String url = ((URIName) gn.getName()).getURI().toString();
                    // LDAP locations are dropped, so only URLs that URL.openStream can fetch are
                    // returned.
                    if (url != null && url.toUpperCase().startsWith("LDAP")) {
                        continue;
                    }
                    lists.add(url);
                }

            }
        } catch (IOException e) {
        }
        return lists;

    }

    /**
     * Returns only CN part of certificate subject <br>
     *
     * @param signInfo
     * @return Subject CN part or empty string if CN is not present
     */
    private static String getNameFromCertPrincipal(String signInfo) {

        String[] signName;
        // The distinguished name is split at commas. When there is no comma, it is split at " + ",
        // the separator of a multi-valued RDN.
        signName = signInfo.split(",");
        if (signInfo.indexOf(",") == -1) {
            signName = signInfo.split("\\s\\+\\s");

        }
        String nameInfo = "";

        if (signName.length > 0) {

            for (int i = 0; i < signName.length; i++) {
                // The first part containing "CN=" wins. Index 1 covers the space left after a
                // comma: "O=Foo, CN=Bar" splits into " CN=Bar", and substring(4) gives "Bar".
                int cnIndex = signName[i].indexOf("CN=");
                if (cnIndex != -1) {
                    if (cnIndex == 1) {
                        nameInfo = signName[i].substring(4);
                    } else {
                        nameInfo = signName[i].substring(3);
                    }
                    break;
                }
            }
        } else {
            signName = signInfo.split(";");
            for (int i = 0; i < signName.length; i++) {
                int cnIndex = signName[i].indexOf("CN=");
                if (cnIndex != -1) {
                    if (cnIndex == 1) {
                        nameInfo = signName[i].substring(4);
                    } else {
                        nameInfo = signName[i].substring(3);
                    }
                    break;
                }
            }

        }

        // Returns an empty string when no part carries CN.
        return nameInfo;
    }


    /**
     * Method for checking a certificate with CRL, trust and validity checks enabled
     *
     * @param cert
     * @param datSign
     * @param trusted
     * @return check result, or null if cert is null
     */
    public static VerifySignature checkX509Certificate(X509Certificate cert, Date datSign, Set<X509Certificate> trusted) {
        // Enables all three checks (CRL, trust, validity).
        return checkX509Certificate(cert, datSign, true, true, true, trusted);
    }

    /**
     * Method for checking a certificate
     *
     * @param cert
     * @param signDate
     * @param checkCRL
     * @param checkTrust
     * @param checkValidity
     * @param trusted
     * @return check result, or null if cert is null
     */
    public static VerifySignature checkX509Certificate(X509Certificate cert,
                                                       Date signDate,
                                                       boolean checkCRL,
                                                       boolean checkTrust,
                                                       boolean checkValidity,
                                                       Set<X509Certificate> trusted) {

        // A null trust set becomes an empty set, so the CRL issuer loop below can iterate it.
        if (trusted == null) {
            trusted = new HashSet<>();
        }

        // A null certificate gives a null result, and callers must allow for it.
        if (cert == null) {
            return null;
        }

        // Names, certificate bytes and dates are filled in first, so even a failed result carries
        // them.
        VerifySignature verifySignature = new VerifySignature();
        try {
            verifySignature.setSignerName(getNameFromCertPrincipal(cert.getSubjectDN().getName()));
            verifySignature.setIssuerName(getNameFromCertPrincipal(cert.getIssuerDN().getName()));
            verifySignature.setCertBytes(cert.getEncoded());
            // The result starts as valid. Each later check can only replace the message or set
            // valid to false.
            verifySignature.setInfoMessage("Сертификатът е валиден");
            verifySignature.setValid(true);
            verifySignature.setDatSign(signDate);
            verifySignature.setValidFrom(cert.getNotBefore());
            verifySignature.setValidTo(cert.getNotAfter());

            String dn = cert.getSubjectDN().getName();
            // Parsing the subject as an LDAP name can throw InvalidNameException, which is handled
            // below as an unreadable certificate.
            LdapName ldapDN = new LdapName(dn);

            // With several RDNs, every one is scanned. An email attribute sets the signer email.
            // For a serial-number or ST attribute, each item returned by
            // StringUtils.getNumbersFromString is tested with ValidationUtils.isValidEGN, and the
            // first item accepted is stored.
            if (ldapDN.getRdns().size() > 1) {
                for (Rdn rdn : ldapDN.getRdns()) {
                    if (rdn.getType().equalsIgnoreCase("E") || rdn.getType().equalsIgnoreCase("EMAILADDRESS")) {
                        if (rdn.getValue() != null) {
                            verifySignature.setSignerEmail(rdn.getValue().toString());
                        }
                    }
                    if (rdn.getType().equalsIgnoreCase("SERIALNUMBER") || (rdn.getType().equalsIgnoreCase("ST"))) {
                        if (rdn.getValue() != null) {
                            String val = rdn.getValue().toString();
                            ArrayList<String> items = StringUtils.getNumbersFromString(val);
                            for (String item : items) {
                                if (ValidationUtils.isValidEGN(item)) {
                                    verifySignature.setSignerEgn(item);
                                    break;
                                }
                            }
                        }
                    }

                }

            } else {
                // With a single RDN, a cn attribute overrides the signer name taken above.
                // EMAILADDRESS is preferred over E.
                Rdn rdn = ldapDN.getRdns().get(0);
                Attributes attributes = rdn.toAttributes();

                Attribute cn = attributes.get("cn");
                if (cn != null) {
                    verifySignature.setSignerName((String) cn.get());
                }
                Attribute email = attributes.get("EMAILADDRESS");
                if (email == null) {
                    email = attributes.get("E");
                    if (email != null) {
                        verifySignature.setSignerEmail((String) email.get());
                    }
                } else {
                    verifySignature.setSignerEmail((String) email.get());
                }
            }

            // With no signing date, the result is invalid and returned before the validity, trust
            // and CRL checks run.
            if (signDate == null) {
                verifySignature.setInfoMessage("Не се намира дата на подпис. Сертификатът не може да бъде проверен !");
                verifySignature.setValid(false);

                signDate = new Date();
                return verifySignature;
            }

            if (checkValidity) {
                if (verifySignature.getValidTo() != null) {
                    // Expiry is first measured against the current time, and this only sets the
                    // expired flag. A certificate that has since expired but covered the signing
                    // date stays valid.
                    if (verifySignature.getValidTo().getTime() < (new Date().getTime())) {
                        verifySignature.setExpired(true);
                        verifySignature.setInfoMessage("Сертификатът е бил валиден към датата на подписа");
                    }
                }
                try {
                    // Validity is checked against the signing date. An expired certificate returns
                    // at once. A not-yet-valid certificate falls through, so the trust and CRL
                    // checks still run, but nothing sets it valid again.
                    cert.checkValidity(signDate);
                } catch (CertificateExpiredException ex2) {
                    verifySignature.setInfoMessage("Сертификатът не е валиден към датата на подписа");
                    verifySignature.setError(StringUtils.stack2string(ex2));
                    verifySignature.setValid(false);
                    LOGGER.error("Сертификатът не е валиден към датата на подписа", ex2);
                    return verifySignature;
                } catch (CertificateNotYetValidException ex3) {

                    verifySignature.setInfoMessage("Сертификатът не е валиден  към датата на подписа");
                    verifySignature.setError(StringUtils.stack2string(ex3));
                    verifySignature.setValid(false);
                    LOGGER.error("Сертификатът не е валиден към датата на подписа", ex3);

                }
            }

            // Any exception from CertificateVerifier.verifyCertificate is treated as untrusted,
            // and the result is returned without a CRL check.
            if (checkTrust && trusted != null) {
                try {
                    CertificateVerifier.verifyCertificate(cert, trusted, signDate);
                } catch (Exception ex) {
                    verifySignature.setInfoMessage("Сертификатът не е издаден от доверен издател!");
                    verifySignature.setError(StringUtils.stack2string(ex));
                    verifySignature.setValid(false);
                    LOGGER.error("Сертификатът не е издаден от доверен издател!", ex);
                    return verifySignature;
                }

            }

            if (checkCRL) {
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    ArrayList<String> crlLists = getCRLFromCert(cert);
                    verifySignature.setCrlLists(crlLists);
                    X509Certificate issuerCert = null;
                    // The CRL issuer is looked up in the trusted set by comparing its subject with
                    // the certificate's issuer. If several match, the last one wins.
                    for (X509Certificate t : trusted) {
                        if (t.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                            issuerCert = t;
                        }
                    }
                    for (String crlList : crlLists) {

                        // Each distribution point is downloaded on every call, with no caching.
                        URL url = new URL(crlList);
                        X509CRL crl;
                        try (InputStream is = url.openStream()) {
                            crl = (X509CRL) cf.generateCRL(is);
                        }
                        if (issuerCert == null) {
                            // Without a trusted issuer, the CRL signature cannot be checked. This
                            // exception falls to the catch below and marks the result invalid.
                            throw new CRLException("Не е намерен доверен сертификат на издателя на CRL листата!");
                        }
                        // The CRL is used only after its signature verifies with the issuer's
                        // public key.
                        crl.verify(issuerCert.getPublicKey());
                        // Each CRL overwrites the revoked flag, so the last URL decides it.
                        verifySignature.setRevoked(crl.isRevoked(cert));
                        if (verifySignature.getRevoked() != null && verifySignature.getRevoked()) {
                            X509CRLEntry revokedEntry = crl.getRevokedCertificate(cert);
                            if (revokedEntry != null) {
                                verifySignature.setDatReveoked(revokedEntry.getRevocationDate());
                                // Revocation counts only if it came before signing. For example, a
                                // certificate revoked on day 10 for a document signed on day 5
                                // stays valid.
                                if (revokedEntry.getRevocationDate().getTime() < signDate.getTime()) {
                                    verifySignature.setInfoMessage("Сертификатът е обявен за невалиден преди датата на подписване!");
                                    verifySignature.setValid(false);
                                } else {
                                    verifySignature.setInfoMessage("Сертификатът е бил валиден към датата на подписване");
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    verifySignature.setInfoMessage("Сертификатът не може да бъде проверен в CRL листата!");
                    verifySignature.setError(StringUtils.stack2string(e));
                    verifySignature.setValid(false);
                    LOGGER.error("Сертификатът не може да бъде проверен в CRL листата!", e);
                }
            }
        } catch (CertificateEncodingException ex1) {
            verifySignature.setInfoMessage("Сертификатът не може да бъде извлечен правилно!");
            verifySignature.setError(StringUtils.stack2string(ex1));
            verifySignature.setValid(false);
            LOGGER.error("Сертификатът не може да бъде извлечен правилно!", ex1);
            return verifySignature;
        } catch (InvalidNameException ex) {
            verifySignature.setInfoMessage("Сертификатът не може да бъде прочетен правилно!");
            verifySignature.setError(StringUtils.stack2string(ex));
            verifySignature.setValid(false);
            LOGGER.error("Сертификатът не може да бъде прочетен правилно!", ex);
            return verifySignature;
        } catch (NamingException ex) {
            LOGGER.error("Сертификатът не може да бъде прочетен правилно - NamingException!", ex);
        }
        return verifySignature;
    }


    /**
     * Method for checking signatures in Word documents using aspose.words library
     *
     * @param aTmpFile
     * @return list of signature check results
     * @throws UnexpectedResultException
     */
    public static List<VerifySignature> asposeSignedWord(byte[] aTmpFile) throws UnexpectedResultException {

        List<VerifySignature> verifySignatureList = new ArrayList<>();
        try {
            // Aspose loads the document itself and needs no zip parsing.
            com.aspose.words.Document doc = new com.aspose.words.Document(new ByteArrayInputStream(aTmpFile));
            // Each signature gives only names and Aspose's own validity verdict. No certificate
            // bytes, dates or CRL data are set, and no trust set is consulted.
            for (DigitalSignature signature : doc.getDigitalSignatures()) {
                VerifySignature verifySignature = new VerifySignature();
                verifySignature.setSignerName(getNameFromCertPrincipal(signature.getSubjectName()));
                verifySignature.setIssuerName(getNameFromCertPrincipal(signature.getIssuerName()));
                verifySignature.setInfoMessage(signature.isValid() ? "Сертификатът е валиден" : "Сертификатът е валиден");
                verifySignature.setValid(signature.isValid());
                verifySignatureList.add(verifySignature);

            }

        } catch (Exception e) {
            // Every failure is wrapped, so this is the only way verifyWordExcelSignatures can
            // throw.
            throw new UnexpectedResultException("Грешка при изчитане и обработване на сертификати на MS Office dokument", e);
        }

        return verifySignatureList;
    }

}
