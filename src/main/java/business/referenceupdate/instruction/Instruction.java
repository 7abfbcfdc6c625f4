/*
 * Serves as the base of update instructions and holds the parser that turns one tab-separated line
 * into a copy, move, deleteforreplace or delete instruction. Each instruction keeps its full line
 * as name, which is used in logs and when rewriting the instruction file, and keeps its first path
 * as source. Subclasses supply execute and getType. Every validation failure goes through
 * failInvalid, which always throws. The AssertionError after each call is never reached and only
 * tells the compiler that the branch ends there.
 */
package business.referenceupdate.instruction;

import app.dialog.BaseApplication;
import app.resources2.StringIds;
import app.util.AppFiles;

import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionFailedException;
import com.renvaro.business.referenceupdate.updatefileprocessor.InvalidInstructionException;
import com.renvaro.business.referenceupdate.updatefileprocessor.NonCriticalInstructionFailureException;

import java.io.File;

import lombok.SneakyThrows;

public abstract class Instruction {

    public final String name;

    public File source;

    /**
     * Rejects a null or empty source name before the File is built, so source is never null after
     * construction.
     */
    public Instruction(String text, String sourceName) {
        name = text;
        if (AppFiles.isNullOrEmpty(sourceName)) {
            failInvalid(StringIds.business_missing_source_file, text);
            throw new AssertionError();
        }
        this.source = new File(sourceName);
    }

    /**
     * SneakyThrows lets this method throw the checked InvalidInstructionException without
     * declaring it. The message combines the offending line with the looked-up reason.
     */
    @SneakyThrows
    public static void failInvalid(int messageId, String instruction) {
        final String message = BaseApplication.appContext.getString(messageId);
        throw new InvalidInstructionException(String.format(BaseApplication.appContext.getString(StringIds.business_invalid_instruction), instruction, message));
    }

    public abstract void execute() throws InstructionFailedException, NonCriticalInstructionFailureException;

    public abstract String getType();

    public String toString() {
        return name;
    }

    /**
     * For example, "COPY\ta.txt\tb.txt" splits into 3 parts, is lowercased to "copy" and becomes a
     * CopyInstruction. "copy\ta.txt\t" yields only 2 parts, because split drops trailing empty
     * strings, so it fails as a missing target. Only 2 or 3 parts are accepted.
     */
    public static Instruction parse(String text) throws InvalidInstructionException {
        Instruction result;

        if (AppFiles.isNullOrEmpty(text)) {
            throw new InvalidInstructionException(BaseApplication.appContext.getString(StringIds.business_missing_instruction));
        } else {

            final String[] parts = text.split("\t");
            if (parts.length >= 2 && parts.length <= 3) {

                final String command = parts[0].toLowerCase();
                if (AppFiles.isNullOrEmpty(command)) {
                    failInvalid(StringIds.business_missing_command, text);
                    throw new AssertionError();
                } else if (command.equals("copy")) {
                    if (parts.length == 3) {
                        result = new CopyInstruction(text, parts[1], parts[2]);
                    } else {
                        failInvalid(StringIds.business_missing_target_file, text);
                        throw new AssertionError();
                    }
                } else if (command.equals("move")) {
                    if (parts.length == 3) {
                        result = new MoveInstruction(text, parts[1], parts[2]);
                    } else {
                        failInvalid(StringIds.business_missing_target_file, text);
                        throw new AssertionError();
                    }
                } else if (command.equals("deleteforreplace")) {
                    // Both delete forms accept 2 or 3 parts and ignore any third part.
                    result = new DeleteForReplaceInstruction(text, parts[1]);
                } else if (command.equals("delete")) {
                    result = new DeleteInstruction(text, parts[1]);
                } else {
                    failInvalid(StringIds.business_invalid_instruction_type, text);
                    throw new AssertionError();
                }
                return result;
            } else {
                failInvalid(StringIds.business_wrong_number_of_arguments, text);
                throw new AssertionError();
            }
        }
    }

}
