package business.referenceupdate.instruction;

/**
 * Records the source file's name, the instruction type and the result of one executed instruction.
 */
public class InstructionOutcome {
    public InstructionOutcome() {}
    public String fileName;
    public String description;
    public InstructionResult status;
}
