package com.telravio.agent.samsung.aidl;

/** The SAFE binder that SAFEAgentService returns for any bind but BIND_KNOX_SERVICE. */
interface ISAFEAgentService {
}
