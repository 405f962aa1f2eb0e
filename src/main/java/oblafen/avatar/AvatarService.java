package oblafen.avatar;

public interface AvatarService
{
}
