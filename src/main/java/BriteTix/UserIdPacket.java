/*
 * Holds a user id, one primary self signature and a list of extra certification signatures. Each
 * certification is paired with a validity byte in trustLevel and an empty entry in subpacketNames.
 * The primary signature starts marked empty; while it is empty, the write methods emit defaults
 * and the getters return 0 or false. Validity moves from 1 to 2 or 4 through verify, and setUserId
 * resets it to 1.
 */
package BriteTix;

import java.util.Vector;

/** an user id packet comprised of an userid and additional info */
class UserIdPacket extends PacketBase implements Cloneable {
	private TextColumn userId;
	// 1 = not checked, 2 = verified, 4 = no self signature
	private int validity;
	private SignaturePacket signature;
	private Vector certifications;
	private DataBuffer trustLevel;
	private StringTable subpacketNames;
	private DataBuffer extraData;

	public UserIdPacket() {
		userId = new TextColumn();
		validity = 1;
		signature = new SignaturePacket();
		certifications = new Vector();
		trustLevel = new DataBuffer();
		subpacketNames = new StringTable();
		extraData = new DataBuffer();
		// indicate no self signature
		signature.markEmpty();
	}

	public void setUserId(TextColumn userId) {
		this.userId.load(userId.getBytes(), userId.getLength());
		this.validity = 1;
	}

	public TextColumn getUserId() {
		return this.userId;
	}

	public String getName() {
		return this.userId.getText();
	}

	public int getSize() {
		if (!PacketUtil.isEmpty(this.signature)) {
			return this.signature.getSize();
		} else {
			return 0;
		}
	}

	public void writeCreationTime(DataBuffer out) {
		if (!PacketUtil.isEmpty(this.signature)) {
			this.signature.writeCreationTime(out);
		} else {
			out.append(UserIdDefaults.creationTime());
		}
	}

	public void writeKeyFlags(DataBuffer out) {
		if (!PacketUtil.isEmpty(this.signature)) {
			this.signature.writeKeyFlags(out);
		} else {
			out.append(UserIdDefaults.keyFlags());
		}
	}

	public void writeExpiry(DataBuffer out) {
		if (!PacketUtil.isEmpty(this.signature)) {
			this.signature.writeExpiry(out);
		} else {
			out.appendBytes(SignatureDefaults.EXPIRY, 4);
		}
	}

	public void writeTrust(DataBuffer out) {
		if (!PacketUtil.isEmpty(this.signature)) {
			this.signature.writeTrust(out);
		} else {
			out.append(UserIdDefaults.trust());
		}
	}

	public int getValidity() {
		return (!PacketUtil.isEmpty(this.signature)) ? this.signature.getValidity() : 0;
	}

	public int getTrust() {
		return (!PacketUtil.isEmpty(this.signature)) ? this.signature.getTrust() : 0;
	}

	public boolean hasValidity() {
		return (!PacketUtil.isEmpty(this.signature) && this.signature.hasValidity());
	}

	public void setSignature(SignaturePacket signature, int validity) {
		// Example: with a primary created at time 200, an incoming signature created at 300 or at
		// 200 overwrites the primary and its validity, and the old primary is not kept. An
		// incoming signature created at 100 is appended as a certification instead.
		if (PacketUtil.isEmpty(this.signature) || !isNewer(signature)) {
			this.validity = validity;
			this.signature.load(signature.getBytes(), signature.getLength());
		} else {
			addCertification(signature, validity);
		}
	}

	public void addCertification(SignaturePacket certSignature, int validity) {
		SignaturePacket certificate = new SignaturePacket();
		certificate.load(certSignature.getBytes(), certSignature.getLength());
		this.certifications.add(certificate);

		// Only the low byte of validity is kept. certifications, trustLevel and subpacketNames
		// grow together, so index i in each of them refers to the same certification.
		this.trustLevel.appendByte((byte) (validity & 0xFF));
		this.subpacketNames.add("");
	}

	/**
	 * Compares only the primary signatures' creation times, not the ids themselves. The result is
	 * true when this primary is strictly newer than the other packet's primary, or when the
	 * other's is empty and this one's is not.
	 */
	public boolean isSameUserId(UserIdPacket other) {
		return this.isNewer(other.signature);
	}

	public boolean isNewer(SignaturePacket other) {
		if (PacketUtil.isEmpty(this.signature)) {
			return false;
		} else if (PacketUtil.isEmpty(other)) {
			return true;
		} else {
			return (this.signature.getCreationTime() > other.getCreationTime());
		}
	}

	public void collectSignatures(Vector input) {
		if (!PacketUtil.isEmpty(this.signature)) {
			input.add(this.signature);
		}

		for (int i = 0; i < this.certifications.size(); i++) {
			input.add((BinaryRecord) this.certifications.get(i));
		}
	}

	/**
	 * Unlike collectSignatures, which adds the packets themselves, this passes the input vector to
	 * each signature's own collectSignatures.
	 */
	public void collectAllSignatures(Vector input) {
		if (!PacketUtil.isEmpty(this.signature)) {
			this.signature.collectSignatures(input);
		}

		for (int i = 0; i < this.certifications.size(); i++) {
			SignaturePacket cert = (SignaturePacket) this.certifications.get(i);
			cert.collectSignatures(input);
		}
	}

	/**
	 * Validity values 2 and 4 are final, so each check runs at most once until setUserId or
	 * setSignature resets validity. With no primary signature, validity becomes 4 without any
	 * check. A failing check throws CodecException 119 and leaves validity unchanged.
	 */
	public void verify(SignatureVerifier verifier) {
		if (validity == 2 || this.validity == 4) {
			return;
		}

		if (PacketUtil.isEmpty(this.signature)) {
			this.validity = 4;
		} else if (this.signature.verify(verifier, this.userId)) {
			this.validity = 2;
		} else {
			throw new CodecException(119, "UserId signature is not valid.");
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy is rebuilt through setUserId and setSignature on a fresh packet, whose empty
		// primary always takes the incoming signature, so the copy keeps the source's validity.
		// Each certification is loaded into a new SignaturePacket object.
		UserIdPacket result = new UserIdPacket();
		result.setUserId(this.userId);
		result.setSignature(this.signature, this.validity);

		for (int i = 0; i < this.certifications.size(); i++) {
			SignaturePacket cert = (SignaturePacket) this.certifications.get(i);
			SignaturePacket clone = new SignaturePacket();
			clone.load(cert.getBytes(), cert.getLength());

			result.certifications.add(clone);
		}

		result.trustLevel.setBytes(this.trustLevel.getBytes(), this.trustLevel.getLength());
		for (int i = 0; i < this.subpacketNames.size(); i++) {
			result.subpacketNames.put(this.subpacketNames.get(i), this.subpacketNames.getValue(i));
		}

		result.extraData.setBytes(this.extraData.getBytes(), this.extraData.getLength());

		return result;
	}
}
