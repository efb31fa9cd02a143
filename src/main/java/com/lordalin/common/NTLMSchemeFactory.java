package com.lordalin.common;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

import java.io.IOException;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

/**
 * Autenticacion NTLM para DefaultHttpClient, con los mensajes NTLM de jcifs.
 */
public class NTLMSchemeFactory implements AuthSchemeFactory {

    @Override
    public AuthScheme newInstance(HttpParams params) {
        return new NTLMScheme(new JCIFSEngine());
    }

    static class JCIFSEngine implements NTLMEngine {

        private static final int TYPE_1_FLAGS = NtlmFlags.NTLMSSP_NEGOTIATE_56
                | NtlmFlags.NTLMSSP_NEGOTIATE_128
                | NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2
                | NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN
                | NtlmFlags.NTLMSSP_REQUEST_TARGET;

        @Override
        public String generateType1Msg(String domain, String workstation) throws NTLMEngineException {
            Type1Message mensaje = new Type1Message(TYPE_1_FLAGS, domain, workstation);
            return Base64.encode(mensaje.toByteArray());
        }

        @Override
        public String generateType3Msg(String username, String password, String domain, String workstation,
                                       String challenge) throws NTLMEngineException {
            Type2Message type2;
            try {
                type2 = new Type2Message(Base64.decode(challenge));
            } catch (IOException e) {
                throw new NTLMEngineException("Desafio NTLM invalido", e);
            }
            int flags = type2.getFlags();
            int type3Flags = flags & (0xffffffff ^ (NtlmFlags.NTLMSSP_TARGET_TYPE_DOMAIN | NtlmFlags.NTLMSSP_TARGET_TYPE_SERVER));
            Type3Message type3 = new Type3Message(type2, password, domain, username, workstation, type3Flags);
            return Base64.encode(type3.toByteArray());
        }
    }
}
