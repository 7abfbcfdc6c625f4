/*
 * Runs a "move" instruction by renaming source to target, creating the target's missing parent
 * directories first. The directories are created even when the source turns out to be missing. A
 * missing source or a failed rename raises InstructionFailedException, which is recorded as
 * Failure. An existing target is logged as being replaced before the rename.
 */
package business.referenceupdate.instruction;

import app.dialog.BaseApplication;
import app.logging.FileLogger;
import app.resources2.StringIds;
import app.services.logging.LogSeverity;

import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionFailedException;

import java.io.File;
import java.io.IOException;

public class MoveInstruction extends TwoFileInstruction {
    public MoveInstruction(String instruction, String from, String to) {
        super(instruction, from, to);
    }

    @Override
    public String getType() {
        return "move";
    }

    @Override
    public void execute() throws InstructionFailedException {
        final File sourceFile = this.source;
        final File targetFile = this.target;

        final File targetParent = targetFile.getParentFile();
        if (!targetParent.exists()) {
            targetParent.mkdirs();
        }

        final boolean sourceFileExists = sourceFile.exists();
        // The source was checked at construction time, but it may have been removed since. This
        // message formats the target path.
        if (!sourceFileExists) {
            throw new InstructionFailedException(String.format(BaseApplication.appContext.getString(StringIds.business_instruction_could_not_source_file), targetFile.getPath()));
        }

        // This block only logs; the canonical-path fallback keeps an IOException from blocking the
        // move.
        if (targetFile.exists()) {
            try {
                FileLogger.log(null, LogSeverity.Information, "As part of move instruction for "+sourceFile.getName()+", replacing file "+ targetFile.getCanonicalPath(), null);
            } catch (IOException e) {
                FileLogger.log(null, LogSeverity.Information, "As part of move instruction for "+sourceFile.getName()+", replacing file, couldn't determine path", null);
            }
        }

        // The rename replaces an existing target, which stays in place when the rename fails.
        if (!sourceFile.renameTo(targetFile)) {
            throw new InstructionFailedException(String.format(BaseApplication.appContext.getString(StringIds.business_instruction_could_not_overwrite_file), targetFile.getPath()));
        }
    }


}
