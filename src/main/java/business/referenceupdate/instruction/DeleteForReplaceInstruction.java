/*
 * Runs a "deleteforreplace" instruction by deleting the source file. A file that is already absent
 * counts as success. An existing file that cannot be deleted raises InstructionFailedException,
 * which is recorded as a critical Failure, unlike the non-critical outcome of plain delete.
 */
package business.referenceupdate.instruction;

import app.dialog.BaseApplication;
import app.resources2.StringIds;

import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionFailedException;

import java.io.File;

public class DeleteForReplaceInstruction extends Instruction {
    public DeleteForReplaceInstruction(String instruction, String path) {
        super(instruction, path);
    }

    @Override
    public String getType() {
        return "deleteforreplace";
    }

    @Override
    public void execute() throws InstructionFailedException {

        final File sourceFile = source;
        final boolean sourceFileExists = sourceFile.exists();

        // File.delete reports failure only through its false return value, so that value is the
        // only error signal here.
        if (sourceFileExists && !sourceFile.delete()) {
            throw new InstructionFailedException(String.format(BaseApplication.appContext.getString(StringIds.business_instruction_could_not_delete_file), sourceFile.getPath()));
        }
    }
}
