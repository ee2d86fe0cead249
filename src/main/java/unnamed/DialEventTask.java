/*
 * A named task that, when run with type 1, sends a DialEventMessage carrying the code and number
 * set beforehand; any other type sends nothing. setCode and setNumber must be called before the
 * task runs.
 */
package unnamed;

public final class DialEventTask extends NamedTask {

    private int type;
    private byte code;
    private String number;

    public DialEventTask(String name, int type) {
        super(name);
        this.type = type;
    }

    public void run() {
        switch (this.type) {
            case 1 : {
                DialEventMessage message = new DialEventMessage();
                message.status = this.code;
                message.value = this.number;
                Bootstrap.sendMessage(message);
                break;
            }
        }
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public void setNumber(String number) {
        this.number = number;
    }     
    
}
