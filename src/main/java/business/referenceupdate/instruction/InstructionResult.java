package business.referenceupdate.instruction;

/**
 * Holds the result of one instruction. Only Succeeded earns the "--" done prefix and counts toward
 * the success marker.
 */
public enum InstructionResult {
    Succeeded,
    Failure,
    NonCriticalFailure
}
