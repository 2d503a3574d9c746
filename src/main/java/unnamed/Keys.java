package unnamed;

public class Keys {
}
