/*
 * Runs a "copy" instruction: it creates the target's missing parent directories, then copies
 * source over target. An IOException from the copy becomes an InstructionFailedException naming
 * the target path, which executeInstructions records as a Failure.
 */
package business.referenceupdate.instruction;

import app.dialog.BaseApplication;
import app.resources2.StringIds;
import app.util.AppFiles;

import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionFailedException;

import java.io.File;
import java.io.IOException;

public class CopyInstruction extends TwoFileInstruction {

    public CopyInstruction(String instruction, String from, String to) {
        super(instruction, from, to);
    }

    @Override
    public String getType() {
        return "copy";
    }

    @Override
    public void execute() throws InstructionFailedException {
        File targetParent = this.target.getParentFile();
        if (!targetParent.exists()) {
            targetParent.mkdirs();
        }

        try {
            AppFiles.copyFile(this.source, this.target);
        } catch (IOException e) {
            throw new InstructionFailedException(String.format(BaseApplication.appContext.getString(StringIds.business_instruction_could_not_overwrite_file), this.target.getPath()));
        }
    }
}
